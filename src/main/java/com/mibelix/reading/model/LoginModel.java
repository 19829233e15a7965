/*
 * Gson-mapped login response: "data" holds the account fields of one user, including the access
 * and refresh tokens and a nested KidBean. Every String getter turns a missing value into an empty
 * string, and getKid creates a KidBean on first use, so no DataBean getter returns null. getData
 * itself can still return null. Int fields left out of the JSON stay at 0.
 */
package com.mibelix.reading.model;

import com.google.gson.annotations.SerializedName;

/**
 * 登录页面
 */
public class LoginModel extends BaseModel {

    @SerializedName("data")
    private DataBean data;

    /**
     * Returns the raw field, which is null when the response had no "data" key, so check it before
     * calling the DataBean getters.
     */
    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        /**
         * Primitive int, so a response without "uid" leaves it at 0 rather than marking it as
         * missing.
         */
        @SerializedName("uid")
        private int uid;
        @SerializedName("username")
        private String username;
        @SerializedName("email")
        private String email;
        @SerializedName("phone")
        private String phone;

        /**
         * The JSON key is spelled "global_roming", and the annotation keeps that spelling so the
         * field gets filled.
         */
        @SerializedName("global_roming")
        private String globalRoming;
        @SerializedName("member_expired")
        private String memberExpired;
        /**
         * Stored as an int, unlike the string fields around it; an absent key means 0.
         */
        @SerializedName("is_vip")
        private int isVip;
        @SerializedName("kid")
        private KidBean kid;
        @SerializedName("register_platform")
        private int registerPlatform;
        @SerializedName("register_type")
        private String registerType;
        @SerializedName("qq_openid")
        private String qqOpenid;
        @SerializedName("access_token")
        private String accessToken;
        @SerializedName("refresh_token")
        private String refreshToken;

        public int getUid() {
            return uid;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public String getUsername() {
            if (username == null) return "";
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getEmail() {
            if (email == null) return "";
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getPhone() {
            if (phone == null) return "";
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getGlobalRoming() {
            if(globalRoming==null) return "";
            return globalRoming;
        }

        public void setGlobalRoming(String globalRoming) {
            this.globalRoming = globalRoming;
        }

        public String getMemberExpired() {
            if(memberExpired==null) return "";
            return memberExpired;
        }

        public void setMemberExpired(String memberExpired) {
            this.memberExpired = memberExpired;
        }

        public int getIsVip() {
            return isVip;
        }

        public void setIsVip(int isVip) {
            this.isVip = isVip;
        }

        /**
         * Creates and stores a KidBean when none was parsed, so later calls return the same object
         * and values set on it stay in this DataBean.
         */
        public KidBean getKid() {
            if(kid==null){
                kid=new KidBean();
            }
            return kid;
        }

        public void setKid(KidBean kid) {
            this.kid = kid;
        }

        public int getRegisterPlatform() {
            return registerPlatform;
        }

        public void setRegisterPlatform(int registerPlatform) {
            this.registerPlatform = registerPlatform;
        }

        public String getRegisterType() {
            if (registerType == null) return "";
            return registerType;
        }

        public void setRegisterType(String registerType) {
            this.registerType = registerType;
        }

        public String getQqOpenid() {
            if(qqOpenid==null){
                return "";
            }
            return qqOpenid;
        }

        public void setQqOpenid(String qqOpenid) {
            this.qqOpenid = qqOpenid;
        }

        /**
         * An empty string stands for a missing token, so code that tests for presence should check
         * isEmpty rather than null.
         */
        public String getAccessToken() {
            if(accessToken==null)return "";
            return accessToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public String getRefreshToken() {
            if(refreshToken==null)return "";
            return refreshToken;
        }

        public void setRefreshToken(String refreshToken) {
            this.refreshToken = refreshToken;
        }

    }
}
