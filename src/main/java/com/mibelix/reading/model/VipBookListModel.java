/*
 * Gson target for the VIP book list: "data" is an object with eleven fixed keys, A1 to A11, each
 * mapped to its own list field rather than to a map. Each list holds books with an id, a new cover
 * image, a title, a level and a page count. Reading one range means calling the getter with the
 * matching number, and a range that is not sent keeps its field null.
 */
package com.mibelix.reading.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 会员书单 (Api.VIP_BOOK_LIST): books grouped by level range, keys "A1" to "A11".
 */
public class VipBookListModel extends BaseModel {

    @SerializedName("data")
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        @SerializedName("A1")
        private List<AEntity> A1;
        @SerializedName("A2")
        private List<AEntity> A2;
        @SerializedName("A3")
        private List<AEntity> A3;
        @SerializedName("A4")
        private List<AEntity> A4;
        @SerializedName("A5")
        private List<AEntity> A5;
        @SerializedName("A6")
        private List<AEntity> A6;
        @SerializedName("A7")
        private List<AEntity> A7;
        @SerializedName("A8")
        private List<AEntity> A8;
        @SerializedName("A9")
        private List<AEntity> A9;
        @SerializedName("A10")
        private List<AEntity> A10;
        @SerializedName("A11")
        private List<AEntity> A11;

        /**
         * Each getter returns the list as Gson built it, or null when the key was absent; no empty
         * list is put in its place.
         */
        public List<AEntity> getA1() {
            return A1;
        }

        public List<AEntity> getA2() {
            return A2;
        }

        public List<AEntity> getA3() {
            return A3;
        }

        public List<AEntity> getA4() {
            return A4;
        }

        public List<AEntity> getA5() {
            return A5;
        }

        public List<AEntity> getA6() {
            return A6;
        }

        public List<AEntity> getA7() {
            return A7;
        }

        public List<AEntity> getA8() {
            return A8;
        }

        public List<AEntity> getA9() {
            return A9;
        }

        public List<AEntity> getA10() {
            return A10;
        }

        public List<AEntity> getA11() {
            return A11;
        }

        public static class AEntity {
            @SerializedName("id")
            private int id;
            @SerializedName("img_new")
            private String img_new;
            @SerializedName("title")
            private String title;
            @SerializedName("level")
            private int level;
            /**
             * page_count is 0 when the key is missing, because Gson leaves an absent int at its
             * default.
             */
            @SerializedName("page_count")
            private int page_count;

            public int getId() {
                return id;
            }

            public String getImg_new() {
                return img_new;
            }

            public String getTitle() {
                return title;
            }

            public int getLevel() {
                return level;
            }

            public int getPage_count() {
                return page_count;
            }
        }
    }
}
