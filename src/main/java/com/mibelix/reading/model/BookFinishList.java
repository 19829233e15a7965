package com.mibelix.reading.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 完成阅读的绘本 (Api.book_finish_list), handed whole to utils.AppUtils.setDataBean, which answers
 * AppUtils.isListener(bookId) and isRead(bookId) for the book shelf marks.
 * The code in this repository reads no member of it; the shape below is what AppUtils needs:
 * the ids (BookBean.getId()) of the books listened to and of the books read aloud.
 */
public class BookFinishList extends BaseModel {

    @SerializedName("data")
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /*听过的绘本id*/
        @SerializedName("listen")
        private List<String> listen;
        /*录过音(跟读)的绘本id*/
        @SerializedName("read")
        private List<String> read;

        public List<String> getListen() {
            return listen;
        }

        public List<String> getRead() {
            return read;
        }
    }
}
