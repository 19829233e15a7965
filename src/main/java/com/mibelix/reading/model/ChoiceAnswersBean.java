package com.mibelix.reading.model;

/**
 * 选择题的一个选项 (an element of QuestionsBean.answers). Built with fastjson, which fills it
 * through the setters, so the JSON keys are the setter names: text, is_right_answer.
 */
public class ChoiceAnswersBean {

    private String text;
    /*1=正确答案*/
    private int is_right_answer;
    /*not from JSON: the app marks a right option once it was tapped*/
    private boolean answered;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getIs_right_answer() {
        return is_right_answer;
    }

    public void setIs_right_answer(int is_right_answer) {
        this.is_right_answer = is_right_answer;
    }

    public boolean isAnswered() {
        return answered;
    }

    public void setAnswered(boolean answered) {
        this.answered = answered;
    }
}
