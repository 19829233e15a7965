/*
 * Gson target for the entry test's question list; the questions sit in the "data" object's list,
 * read through getData.
 */
package com.mibelix.reading.model;

import com.google.gson.annotations.SerializedName;

/**
 * 入门评测题目 (Api.TEST_QUESTION_LIST)
 */
public class TestQuestionListModel extends BaseModel {

    @SerializedName("data")
    private TestQuestionBean data;

    public TestQuestionBean getData() {
        return data;
    }
}
