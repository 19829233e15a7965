package com.mibelix.reading.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 一道题 (评测题 TestQuestionBean.list, 闯关题 BookBean.questions); Serializable, it goes into a Bundle.
 * type: 1=判断(单选) 2=连线 3=表达(口语/视频) 4=多选
 */
public class QuestionsBean implements Serializable {

    @SerializedName("id")
    private int id;
    @SerializedName("type")
    private int type;
    @SerializedName("title")
    private String title;
    @SerializedName("text")
    private String text;
    @SerializedName("img")
    private String img;
    @SerializedName("audio")
    private String audio;
    /**
     * Objects of two shapes: {"text","is_right_answer"} for choices (ChoiceAnswersBean),
     * {"img","text"} for matching (MatchingAnswerBean). The code turns each element into its bean
     * with fastjson.
     */
    @SerializedName("answers")
    private List<Object> answers;
    /*答错次数, set by the app before the result is uploaded*/
    @SerializedName("wrong_times")
    private int wrong_times;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getImg() {
        return img;
    }

    public String getAudio() {
        return audio;
    }

    public List<Object> getAnswers() {
        return answers;
    }

    public int getWrong_times() {
        return wrong_times;
    }

    public void setWrong_times(int wrong_times) {
        this.wrong_times = wrong_times;
    }
}
