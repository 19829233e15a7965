/*
 * Gson target for the expression question's video upload answer: the "data" object carries the
 * upload auth, the upload address and the video id as plain strings, each null when its key is
 * absent.
 */
package com.mibelix.reading.model;

import com.google.gson.annotations.SerializedName;

/**
 * 表达题视频上传凭证 (Api.UPLOAD_QUESTION_VIDEO)
 */
public class UploadQuestionVideoModel extends BaseModel {

    @SerializedName("data")
    private DataBean data;

    /**
     * Null when the body has no "data" key, so callers check it before reading the fields.
     */
    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        @SerializedName("uploadAuth")
        private String uploadAuth;
        @SerializedName("uploadAddress")
        private String uploadAddress;
        @SerializedName("videoId")
        private String videoId;

        public String getUploadAuth() {
            return uploadAuth;
        }

        public String getUploadAddress() {
            return uploadAddress;
        }

        public String getVideoId() {
            return videoId;
        }
    }
}
