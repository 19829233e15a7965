/*
 * Gson target for the WeChat monthly-subscription signing answer: "data" holds the order id and
 * the pre-signing id, both as strings.
 */
package com.mibelix.reading.model;

import com.google.gson.annotations.SerializedName;

/**
 * 微信连续包月签约 (Api.WECHAT_SIGN)
 */
public class WechatSubscribeSignModel extends BaseModel {

    @SerializedName("data")
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        @SerializedName("orderId")
        private String orderId;
        /*微信预签约id, empty = 不拉起微信*/
        @SerializedName("preEntrustwebId")
        private String preEntrustwebId;

        public String getOrderId() {
            return orderId;
        }

        /**
         * Null when the key is absent, which is a different case from the empty string described
         * on the field.
         */
        public String getPreEntrustwebId() {
            return preEntrustwebId;
        }
    }
}
