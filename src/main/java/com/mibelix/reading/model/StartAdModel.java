/*
 * Carries the launch-screen ad: the picture to show, plus type and action, which are read together
 * to decide where a tap leads. A missing type reads 0.
 */
package com.mibelix.reading.model;

import com.google.gson.annotations.SerializedName;

/**
 * 开屏广告 (Api.START_AD)
 */
public class StartAdModel extends BaseModel {

    @SerializedName("data")
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        @SerializedName("img")
        private String img;
        /*点击后的跳转类型, 同 MainActivity.disPatchEvent 的 host*/
        @SerializedName("type")
        private int type;
        @SerializedName("action")
        private String action;

        public String getImg() {
            return img;
        }

        public int getType() {
            return type;
        }

        /**
         * A plain string whose meaning depends on type.
         */
        public String getAction() {
            return action;
        }
    }
}
