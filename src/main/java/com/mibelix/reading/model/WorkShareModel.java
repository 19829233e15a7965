/*
 * Gson target for a work's share info: "data" carries the share type, an image, a title, a
 * description and a link.
 */
package com.mibelix.reading.model;

import com.google.gson.annotations.SerializedName;

/**
 * 作品分享信息 (Api.WORK_SHARE)
 */
public class WorkShareModel extends BaseModel {

    @SerializedName("data")
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /*2=分享图片 其他=分享链接*/
        @SerializedName("type")
        private int type;
        /**
         * A missing type key leaves it at 0, which is the link-share case in the note above; all
         * the string fields are returned as sent.
         */
        @SerializedName("img")
        private String img;
        @SerializedName("desc")
        private String desc;
        @SerializedName("title")
        private String title;
        @SerializedName("link")
        private String link;

        public int getType() {
            return type;
        }

        public String getImg() {
            return img;
        }

        public String getDesc() {
            return desc;
        }

        public String getTitle() {
            return title;
        }

        public String getLink() {
            return link;
        }
    }
}
