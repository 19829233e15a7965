/*
 * Gives back the child the server just created, with the id it assigned. Its DataBean mirrors
 * KidBean's fields but has no avatar and no setters, so it cannot be changed once parsed.
 */
package com.mibelix.reading.model;

import com.google.gson.annotations.SerializedName;

/**
 * 创建孩子 (Api.CREATE_USER)
 */
public class KidInfoModel extends BaseModel {

    @SerializedName("data")
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        @SerializedName("id")
        private int id;
        @SerializedName("nickName")
        private String nickName;
        @SerializedName("sex")
        private int sex;
        @SerializedName("birthday")
        private String birthday;

        /**
         * Reads 0 when the reply carries no id.
         */
        public int getId() {
            return id;
        }

        public String getNickName() {
            return nickName;
        }

        public int getSex() {
            return sex;
        }

        public String getBirthday() {
            return birthday;
        }
    }
}
