/*
 * Gson-mapped grade list response: "data" holds one DataBean per grade, each with a level, an
 * image, a learning-permission state and a message for the no-permission case.
 */
package com.mibelix.reading.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 年级列表
 */
public class GradeListModel extends BaseModel {

    @SerializedName("data")
    private List<DataBean> data;

    /**
     * Unlike getters that return a throwaway list, this one stores the new empty list, so items
     * added after a null response stay in the model and later calls see the same list.
     */
    public List<DataBean> getData() {
        if (data == null) data = new ArrayList<>();
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * Serializable, so a grade can go through Java serialization; all of its fields are strings
     * and ints.
     */
    public static class DataBean implements Serializable {
        @SerializedName("level")
        private int level;
        /*年级图片*/
        @SerializedName("img_desc")
        private String img_desc;
        /*1=可以学习 0=无权限学习*/
        @SerializedName("state")
        private int state;
        /*无权限学习 提示文字信息*/
        @SerializedName("unable_msg")
        private String unableMsg;

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public String getImg_desc() {
            return img_desc;
        }

        public void setImg_desc(String img_desc) {
            this.img_desc = img_desc;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public String getUnableMsg() {
            return unableMsg;
        }

        public void setUnableMsg(String unableMsg) {
            this.unableMsg = unableMsg;
        }
    }
}
