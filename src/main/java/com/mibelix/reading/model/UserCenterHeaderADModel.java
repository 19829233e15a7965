/*
 * Gson target for the parent-center header ads: "data" holds two banner objects under "first" and
 * "second", each with an image, a type and an action string. The two nested classes have the same
 * fields but are separate types, so code that handles one banner cannot take the other without its
 * own branch.
 */
package com.mibelix.reading.model;

import com.google.gson.annotations.SerializedName;

/**
 * 家长中心顶部广告 (Api.USER_CENTER_AD_INFO): two banners, each a single object.
 */
public class UserCenterHeaderADModel extends BaseModel {

    @SerializedName("data")
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * Either banner is null when its key is missing from the answer, so callers check each one on
     * its own.
     */
    public static class DataBean {
        @SerializedName("first")
        private FirstEntity first;
        @SerializedName("second")
        private SecondEntity second;

        public FirstEntity getFirst() {
            return first;
        }

        public SecondEntity getSecond() {
            return second;
        }

        public static class FirstEntity {
            @SerializedName("img")
            private String img;
            @SerializedName("type")
            private String type;
            /**
             * type and action are kept as raw strings; what they mean is up to the code that reads
             * them.
             */
            @SerializedName("action")
            private String action;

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

        public static class SecondEntity {
            @SerializedName("img")
            private String img;
            @SerializedName("type")
            private String type;
            @SerializedName("action")
            private String action;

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
