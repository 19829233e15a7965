/*
 * Gson target for the WeChat pay order answer: "data" carries the app's order id as a number and
 * the signed payment fields as strings, ready to be copied one by one into a WeChat pay request.
 */
package com.mibelix.reading.model;

import com.google.gson.annotations.SerializedName;

/**
 * 微信支付下单 (Api.WECHAT_PAY): order_id, and the fields of the WeChat PayReq as they are.
 */
public class WechatPayModel extends BaseModel {

    @SerializedName("data")
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        @SerializedName("order_id")
        private int order_id;
        @SerializedName("partnerid")
        private String partnerid;
        @SerializedName("prepayid")
        private String prepayid;
        /**
         * The JSON key is "package", which is a Java keyword, so the field is named packageX and
         * the annotation maps it back.
         */
        @SerializedName("package")
        private String packageX;
        @SerializedName("noncestr")
        private String noncestr;
        /**
         * timestamp stays a string, as it arrives; it is not parsed here.
         */
        @SerializedName("timestamp")
        private String timestamp;
        @SerializedName("sign")
        private String sign;

        public int getOrder_id() {
            return order_id;
        }

        public String getPartnerid() {
            return partnerid;
        }

        public String getPrepayid() {
            return prepayid;
        }

        public String getPackageX() {
            return packageX;
        }

        public String getNoncestr() {
            return noncestr;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getSign() {
            return sign;
        }
    }
}
