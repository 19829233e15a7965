package com.mibelix.reading.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页书架 (Api.MainBook) 和 我的书架 (Api.MYBOOKRACK), one page of books.
 */
public class MainIndexModel extends BaseModel {

    @SerializedName("data")
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * Static with a public no-arg constructor: MyBookrackActivity starts from an empty one.
     */
    public static class DataBean {
        /*大标题口号图片*/
        @SerializedName("homeSlogan")
        private String homeSlogan;
        /*当前页码, "1"=第一页*/
        @SerializedName("page")
        private String page;
        @SerializedName("totalPages")
        private int totalPages;
        @SerializedName("book")
        private List<BookBean> book;

        public String getHomeSlogan() {
            return homeSlogan;
        }

        /**
         * "" for a missing key, since callers compare it with equals("1").
         */
        public String getPage() {
            if (page == null) return "";
            return page;
        }

        public int getTotalPages() {
            return totalPages;
        }

        public List<BookBean> getBook() {
            // Stored, like GradeListModel: MyBookrackActivity reads its size without a null check.
            if (book == null) book = new ArrayList<>();
            return book;
        }
    }
}
