/*
 * Answers whether the account is a member: getData().getIsVip() is 1 for a member, and 0 when the
 * key is missing.
 */
package com.mibelix.reading.model;

import com.google.gson.annotations.SerializedName;

/**
 * 是否会员 (Api.ISVIP)
 */
public class CheckVipModel extends BaseModel {

    @SerializedName("data")
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /*1=会员*/
        @SerializedName("isVip")
        private int isVip;

        public int getIsVip() {
            return isVip;
        }
    }
}
