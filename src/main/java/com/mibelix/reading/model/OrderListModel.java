/*
 * Gson-mapped order history response: "data" is a list with one DataBean per order. Every DataBean
 * field is a String, including amounts, dates and day counts, so numeric or date work has to parse
 * them first. Each DataBean getter returns an empty string for a missing key, while getData
 * returns its list unchanged and may return null.
 */
package com.mibelix.reading.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 历史订单
 */
public class OrderListModel extends BaseModel {

    @SerializedName("data")
    private List<DataBean> data;

    /**
     * No default here, unlike the field getters below: a response without "data" yields null, and
     * callers must check before iterating.
     */
    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * Static nested class holding one order; its setters store values as given, so setting null
     * makes the matching getter return an empty string again.
     */
    public static class DataBean {

        @SerializedName("id")
        private String id;
        /**
         * The order number comes under three keys, "order_num", "order_num_prefix" and
         * "order_num_short"; this class keeps them independent and never combines them.
         */
        @SerializedName("order_num")
        private String orderNum;
        @SerializedName("order_num_prefix")
        private String orderNumPrefix;
        @SerializedName("gmt_paid")
        private String gmtPaid;
        @SerializedName("pay_type")
        private String payType;
        @SerializedName("status")
        private String status;
        /**
         * Amount is a String, so parsing it, e.g. with new BigDecimal(getAmount()), throws
         * NumberFormatException on the empty string that getAmount returns when the key is
         * missing.
         */
        @SerializedName("amount")
        private String amount;
        @SerializedName("expires_date")
        private String expiresDate;
        /**
         * Three day-count keys are kept apart: "vip_days", "vip_days_left" and "vip_left_day",
         * each with its own field and getter.
         */
        @SerializedName("vip_days")
        private String vipDays;
        @SerializedName("vip_days_left")
        private String vipDaysLeft;
        /**
         * Read beside amount through getAmountOld; both are plain strings, and no numeric relation
         * between them is enforced.
         */
        @SerializedName("amount_old")
        private String amountOld;
        @SerializedName("product_id")
        private String productId;
        @SerializedName("add_date")
        private String addDate;
        @SerializedName("order_num_short")
        private String orderNumShort;
        @SerializedName("state_desc")
        private String stateDesc;
        @SerializedName("vip_left_day")
        private String vipLeftDay;
        @SerializedName("img")
        private String img;
        @SerializedName("title")
        private String title;

        public String getId() {
            if (id == null) return "";
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getOrderNum() {
            if (orderNum == null) return "";
            return orderNum;
        }

        public void setOrderNum(String orderNum) {
            this.orderNum = orderNum;
        }

        public String getOrderNumPrefix() {
            if (orderNumPrefix == null) return "";
            return orderNumPrefix;
        }

        public void setOrderNumPrefix(String orderNumPrefix) {
            this.orderNumPrefix = orderNumPrefix;
        }

        public String getGmtPaid() {
            if (gmtPaid == null) return "";
            return gmtPaid;
        }

        public void setGmtPaid(String gmtPaid) {
            this.gmtPaid = gmtPaid;
        }

        public String getPayType() {
            if (payType == null) return "";
            return payType;
        }

        public void setPayType(String payType) {
            this.payType = payType;
        }

        public String getStatus() {
            if (status == null) return "";
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        /**
         * Returns "" rather than null for a missing amount, e.g. for an order parsed without
         * "amount", getAmount().isEmpty() is true.
         */
        public String getAmount() {
            if (amount == null) return "";
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public String getExpiresDate() {
            if (expiresDate == null) return "";
            return expiresDate;
        }

        public void setExpiresDate(String expiresDate) {
            this.expiresDate = expiresDate;
        }

        public String getVipDays() {
            if (vipDays == null) return "";
            return vipDays;
        }

        public void setVipDays(String vipDays) {
            this.vipDays = vipDays;
        }

        public String getVipDaysLeft() {
            if (vipDaysLeft == null) return "";
            return vipDaysLeft;
        }

        public void setVipDaysLeft(String vipDaysLeft) {
            this.vipDaysLeft = vipDaysLeft;
        }

        public String getAmountOld() {
            if (amountOld == null) return "";
            return amountOld;
        }

        public void setAmountOld(String amountOld) {
            this.amountOld = amountOld;
        }

        public String getProductId() {
            if (productId == null) return "";
            return productId;
        }

        public void setProductId(String productId) {
            this.productId = productId;
        }

        public String getAddDate() {
            if (addDate == null) return "";
            return addDate;
        }

        public void setAddDate(String addDate) {
            this.addDate = addDate;
        }

        public String getOrderNumShort() {
            if (orderNumShort == null) return "";
            return orderNumShort;
        }

        public void setOrderNumShort(String orderNumShort) {
            this.orderNumShort = orderNumShort;
        }

        public String getStateDesc() {
            if (stateDesc == null) return "";
            return stateDesc;
        }

        public void setStateDesc(String stateDesc) {
            this.stateDesc = stateDesc;
        }

        /**
         * Reads "vip_left_day", not "vip_days_left"; both may be present, and they are not
         * reconciled here.
         */
        public String getVipLeftDay() {
            if (vipLeftDay == null) return "";
            return vipLeftDay;
        }

        public void setVipLeftDay(String vipLeftDay) {
            this.vipLeftDay = vipLeftDay;
        }

        /**
         * Like the other getters it never returns null: a missing "img" gives an empty string.
         */
        public String getImg() {
            if (img == null) return "";
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        /**
         * Last field getter, with the same empty-string default as the rest, so every DataBean
         * getter is null-free.
         */
        public String getTitle() {
            if (title == null) return "";
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
