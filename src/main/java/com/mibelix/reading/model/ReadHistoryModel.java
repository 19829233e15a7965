package com.mibelix.reading.model;

import com.google.gson.annotations.SerializedName;

/**
 * 上传阅读记录 (Api.UPDATE_READINGHISTORY); data.id is the record the follow-read audio belongs to.
 */
public class ReadHistoryModel extends BaseModel {

    @SerializedName("data")
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        @SerializedName("id")
        private int id;

        public int getId() {
            return id;
        }
    }
}
