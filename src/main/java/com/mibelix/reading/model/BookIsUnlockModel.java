/*
 * Answers whether a book can be unlocked by sharing. The reply code chooses the case, and data
 * gives the shares left and the content of the share card. Share_infoEntity sits two levels down
 * and is read as getData().getShare_info().
 */
package com.mibelix.reading.model;

import com.google.gson.annotations.SerializedName;

/**
 * 绘本是否可分享解锁 (Api.BOOK_IS_UNLOCK): code 1 = 显示分享解锁, 2 = 已可通过分享观看.
 */
public class BookIsUnlockModel extends BaseModel {

    @SerializedName("data")
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /*剩余分享解锁次数*/
        @SerializedName("count_left")
        private int count_left;
        @SerializedName("share_info")
        private Share_infoEntity share_info;

        /**
         * A missing count_left reads 0, the same as having no shares left.
         */
        public int getCount_left() {
            return count_left;
        }

        public Share_infoEntity getShare_info() {
            return share_info;
        }

        public static class Share_infoEntity {
            @SerializedName("type")
            private int type;
            @SerializedName("bigImg")
            private String bigImg;
            @SerializedName("desc")
            private String desc;
            @SerializedName("title")
            private String title;

            public int getType() {
                return type;
            }

            public String getBigImg() {
                return bigImg;
            }

            public String getDesc() {
                return desc;
            }

            public String getTitle() {
                return title;
            }
        }
    }
}
