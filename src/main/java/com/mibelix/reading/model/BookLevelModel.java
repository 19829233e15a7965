/*
 * Describes the levels screen for one book: the book itself, how many works are on its wall, and
 * the ordered list of levels with their open state. Each ListBean is one level.
 */
package com.mibelix.reading.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 绘本关卡 (Api.BOOK_LEVEL)
 */
public class BookLevelModel extends BaseModel {

    @SerializedName("data")
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        @SerializedName("book")
        private BookBean book;
        /*作品墙数量*/
        @SerializedName("count_works")
        private int count_works;
        /*关卡*/
        @SerializedName("list")
        private List<ListBean> list;

        public BookBean getBook() {
            return book;
        }

        /**
         * A missing count_works reads 0.
         */
        public int getCount_works() {
            return count_works;
        }

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
            /*1~5 关卡类型, 5=我的作品*/
            @SerializedName("type")
            private int type;
            @SerializedName("isOpen")
            private boolean isOpen;
            @SerializedName("title")
            private String title;

            public int getType() {
                return type;
            }

            /**
             * Gson fills this from the key isOpen; a level without that key reads as closed
             * (false).
             */
            public boolean isIsOpen() {
                return isOpen;
            }

            public String getTitle() {
                return title;
            }
        }
    }
}
