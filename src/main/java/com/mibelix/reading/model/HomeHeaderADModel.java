/*
 * Maps a home-header advertisement response with Gson. "data" holds a DataBean with three slots:
 * "first" as a list of entries, and "second" and "third" as single entries. All three entry
 * classes carry the same img, type and action strings under the same keys, but they are separate
 * types, so code written for one cannot take the others. No getter here substitutes defaults, so
 * any absent key comes back as null.
 */
package com.mibelix.reading.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HomeHeaderADModel extends BaseModel{

    @SerializedName("data")
    private DataBean data;

    public void setData(DataBean data) {
        this.data = data;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * Declared as a non-static inner class, so creating one in code needs an enclosing
     * HomeHeaderADModel instance, e.g. model.new DataBean().
     */
    public class DataBean {

        @SerializedName("first")
        private List<FirstEntity> first;
        @SerializedName("second")
        private SecondEntity second;
        @SerializedName("third")
        private ThirdEntity third;

        public void setFirst(List<FirstEntity> first) {
            this.first = first;
        }

        public void setSecond(SecondEntity second) {
            this.second = second;
        }

        public void setThird(ThirdEntity third) {
            this.third = third;
        }

        /**
         * May return null when "first" is missing; an empty JSON array gives an empty list
         * instead.
         */
        public List<FirstEntity> getFirst() {
            return first;
        }

        public SecondEntity getSecond() {
            return second;
        }

        public ThirdEntity getThird() {
            return third;
        }

        /**
         * Inner to DataBean, so it in turn needs a DataBean instance to be created directly; its
         * three fields are plain strings with no defaults.
         */
        public class ThirdEntity {
            @SerializedName("img")
            private String img;
            @SerializedName("type")
            private String type;
            @SerializedName("action")
            private String action;

            public void setImg(String img) {
                this.img = img;
            }

            public void setType(String type) {
                this.type = type;
            }

            public void setAction(String action) {
                this.action = action;
            }

            public String getImg() {
                return img;
            }

            public String getType() {
                return type;
            }

            public String getAction() {
                return action;
            }
        }

        /**
         * Element type of the "first" list; it uses the same keys as ThirdEntity and SecondEntity.
         */
        public class FirstEntity {
            @SerializedName("img")
            private String img;
            @SerializedName("type")
            private String type;
            @SerializedName("action")
            private String action;

            public void setImg(String img) {
                this.img = img;
            }

            public void setType(String type) {
                this.type = type;
            }

            public void setAction(String action) {
                this.action = action;
            }

            public String getImg() {
                return img;
            }

            public String getType() {
                return type;
            }

            public String getAction() {
                return action;
            }
        }

        /**
         * Shape of the single "second" entry.
         */
        public class SecondEntity {
            @SerializedName("img")
            private String img;
            @SerializedName("type")
            private String type;
            @SerializedName("action")
            private String action;

            public void setImg(String img) {
                this.img = img;
            }

            public void setType(String type) {
                this.type = type;
            }

            public void setAction(String action) {
                this.action = action;
            }

            public String getImg() {
                return img;
            }

            public String getType() {
                return type;
            }

            public String getAction() {
                return action;
            }
        }
    }
}
