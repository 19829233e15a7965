package com.mibelix.reading.model;

/**
 * 连线题的一对 (an element of QuestionsBean.answers): a picture and the label that belongs to it.
 * Built with fastjson through the setters, so the JSON keys are img and text.
 */
public class MatchingAnswerBean {

    private String img;
    private String text;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
