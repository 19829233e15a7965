package com.mibelix.reading.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 评测题目列表 (TestQuestionListModel.data); Serializable, it goes into a Bundle.
 */
public class TestQuestionBean implements Serializable {

    @SerializedName("list")
    private List<QuestionsBean> list;

    public List<QuestionsBean> getList() {
        return list;
    }
}
