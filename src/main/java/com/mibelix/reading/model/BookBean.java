/*
 * Holds one picture book as the server sends it. Gson binds each JSON key to its field through
 * @SerializedName, and the fields are read back only through getters, so nothing here changes a
 * book after parsing. Numbers that are absent from the JSON stay 0, and strings stay null.
 */
package com.mibelix.reading.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 绘本信息 (书架列表 MainIndexModel.data.book, 绘本简介 BookCoverModel.data, 关卡 BookLevelModel.data.book);
 * Serializable, it goes into a Bundle as "BOOKINFO".
 */
public class BookBean implements Serializable {

    @SerializedName("id")
    private String id;
    @SerializedName("title")
    private String title;
    /*封面*/
    @SerializedName("img")
    private String img;
    /*价格, 0=试读*/
    @SerializedName("price")
    private double price;
    /*1=最新*/
    @SerializedName("isNew")
    private int isNew;
    /**
     * The field may be renamed freely, but the annotation string must stay auther to match the key
     * in the reply.
     */
    @SerializedName("auther")
    private String auther;
    @SerializedName("level")
    private int level;
    /**
     * minAge and maxAge are separate ints; nothing here checks that minAge is at most maxAge, and
     * a missing one reads 0.
     */
    @SerializedName("minAge")
    private int minAge;
    @SerializedName("maxAge")
    private int maxAge;
    /*预计阅读分钟数*/
    @SerializedName("expectedExpendedMinutes")
    private int expectedExpendedMinutes;
    /*词汇量*/
    @SerializedName("vocabularyAmount")
    private int vocabularyAmount;
    @SerializedName("shortDescription")
    private String shortDescription;
    /*书名音频*/
    @SerializedName("titleAudio")
    private String titleAudio;
    @SerializedName("audio")
    private String audio;
    /*闯关题目*/
    @SerializedName("questions")
    private List<QuestionsBean> questions;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImg() {
        return img;
    }

    /**
     * A price absent from the JSON also reads 0.0, the same value that marks a trial book, so a
     * caller cannot tell the two apart.
     */
    public double getPrice() {
        return price;
    }

    public int getIsNew() {
        return isNew;
    }

    public String getAuther() {
        return auther;
    }

    public int getLevel() {
        return level;
    }

    public int getMinAge() {
        return minAge;
    }

    public int getMaxAge() {
        return maxAge;
    }

    public int getExpectedExpendedMinutes() {
        return expectedExpendedMinutes;
    }

    public int getVocabularyAmount() {
        return vocabularyAmount;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getTitleAudio() {
        return titleAudio;
    }

    public String getAudio() {
        return audio;
    }

    /**
     * Returns the parsed list itself, or null when the key is missing; it is not swapped for an
     * empty list as MainIndexModel.getBook does.
     */
    public List<QuestionsBean> getQuestions() {
        return questions;
    }
}
