/*
 * Gives the grade the server assigns to a test score, read as getData().getGrade(); getData is
 * null if the reply has no data.
 */
package com.mibelix.reading.model;

import com.google.gson.annotations.SerializedName;

/**
 * 评测得分对应的等级 (Api.GET_TEST_GRADE)
 */
public class GetGradeModel extends BaseModel {

    @SerializedName("data")
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        @SerializedName("grade")
        private int grade;

        public int getGrade() {
            return grade;
        }
    }
}
