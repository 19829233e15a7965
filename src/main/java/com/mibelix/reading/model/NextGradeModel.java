/*
 * Tells which picture applies after a grade. With has_next_grade at 0, img_desc is the one to
 * show; otherwise img and next_grade_level describe the next step.
 */
package com.mibelix.reading.model;

import com.google.gson.annotations.SerializedName;

/**
 * 下一等级图片 (Api.QUERY_NEXT_GRADE)
 */
public class NextGradeModel extends BaseModel {

    @SerializedName("data")
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /*0=没有下一等级*/
        @SerializedName("has_next_grade")
        private int has_next_grade;
        /*没有下一等级时显示的图片*/
        @SerializedName("img_desc")
        private String img_desc;
        /*进阶到下一等级的图片*/
        @SerializedName("img")
        private String img;
        @SerializedName("next_grade_level")
        private int next_grade_level;

        public int getHas_next_grade() {
            return has_next_grade;
        }

        public String getImg_desc() {
            return img_desc;
        }

        public String getImg() {
            return img;
        }

        /**
         * A missing key also reads 0 here, so check has_next_grade before relying on this value.
         */
        public int getNext_grade_level() {
            return next_grade_level;
        }
    }
}
