package com.mibelix.reading.model;

import java.io.Serializable;

/**
 * 活动弹窗 (Api.AD_ACTIVITY). Parsed with fastjson, which fills it through the setters, so the JSON
 * keys are the setter names.
 */
public class ActModel extends BaseModel {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Serializable: it goes into an Intent as "extra_data".
     */
    public static class DataBean implements Serializable {
        private String id;
        /*"1"=显示弹窗*/
        private String state;
        private String big_img;
        /*图片宽高比, 如 "0.75"*/
        private String aspect_ratio;
        private String btn_text;
        private String sound;
        /*点击行为 "0"=无 "1"=书籍 "2"=会员礼包 "3"=音频 "4"=H5活动 "5"=小程序 "6"=外部链接*/
        private String type;
        /*书籍id, 音频地址, 网页地址或小程序路径 (依 type)*/
        private String action;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }

        public String getBig_img() {
            return big_img;
        }

        public void setBig_img(String big_img) {
            this.big_img = big_img;
        }

        public String getAspect_ratio() {
            return aspect_ratio;
        }

        public void setAspect_ratio(String aspect_ratio) {
            this.aspect_ratio = aspect_ratio;
        }

        public String getBtn_text() {
            return btn_text;
        }

        public void setBtn_text(String btn_text) {
            this.btn_text = btn_text;
        }

        public String getSound() {
            return sound;
        }

        public void setSound(String sound) {
            this.sound = sound;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getAction() {
            return action;
        }

        public void setAction(String action) {
            this.action = action;
        }
    }
}
