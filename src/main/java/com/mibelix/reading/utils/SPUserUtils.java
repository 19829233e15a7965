/*
 * Stores login and first-run settings in a private SharedPreferences file named SPUserUtils,
 * through a lazily created singleton. sharedInstance re-reads every field from the file on each
 * call, while setters change only the in-memory object. savePreferences writes all fields back
 * with a synchronous commit. The user model is kept as a JSON string through GsonUtil. Setter
 * changes are lost if sharedInstance is called again before savePreferences.
 */
package com.mibelix.reading.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.mibelix.reading.MyApplication;
import com.mibelix.reading.model.LoginModel;
import com.ideal.library.utils.GsonUtil;

/**
 * 用户信息的保存类
 */
public class SPUserUtils {

    private static SPUserUtils config = null;

    public static SPUserUtils sharedInstance() {
        if (config == null) {
            config = new SPUserUtils();
        }
        // Missing keys fall back to defaults: every flag is false except isShowDialog, which is
        // true; uid and phone are empty, isBind is "0", and the push id is the literal "jPushID".
        SharedPreferences sp = MyApplication.getContext().getSharedPreferences("SPUserUtils", Context.MODE_PRIVATE);
        config.isFirstRun = sp.getBoolean("isFirstRun", false);
        config.isFirstRunYinSi = sp.getBoolean("isFirstRunYinSi", false);
        config.isLogin = sp.getBoolean("isLogin", false);
        config.isShowDialog = sp.getBoolean("isShowDialog", true);
        config.uid = sp.getString("uid", "");
        config.phone = sp.getString("phone", "");
        config.isBind = sp.getString("isBind", "0");
        config.jPushID=sp.getString("jPushID", "jPushID");
        // With no stored model, an empty LoginModel is serialized and parsed back, so the field
        // starts from a default instance.
        config.mUserInfoModel = GsonUtil.parseJsonWithGson(sp.getString("mUserInfoModel", GsonUtil.toJson(new LoginModel())), LoginModel.class);
        return config;
    }

    /**
     * Writes the static singleton's fields rather than those of this object; the two are the same
     * object when it was obtained through sharedInstance.
     */
    public void savePreferences() {
        SharedPreferences.Editor sp = MyApplication.getContext().getSharedPreferences("SPUserUtils", Context.MODE_PRIVATE).edit();
        sp.putBoolean("isFirstRun", config.isFirstRun);
        sp.putBoolean("isFirstRunYinSi", config.isFirstRunYinSi);
        sp.putBoolean("isLogin", config.isLogin);
        sp.putBoolean("isShowDialog", config.isShowDialog);
        sp.putString("uid", config.uid);
        sp.putString("phone", config.phone);
        sp.putString("isBind", config.isBind);
        sp.putString("jPushID", config.jPushID);
        sp.putString("mUserInfoModel", GsonUtil.toJson(config.mUserInfoModel));
        sp.commit();
    }

    /**
     * Restores the read defaults in the file but keeps the stored jPushID, and leaves the
     * in-memory fields unchanged until sharedInstance reloads them.
     */
    public void resetPreferences(){
        SharedPreferences.Editor sp = MyApplication.getContext().getSharedPreferences("SPUserUtils", Context.MODE_PRIVATE).edit();
        sp.putBoolean("isFirstRun", false);
        sp.putBoolean("isFirstRunYinSi", false);
        sp.putBoolean("isLogin", false);
        sp.putBoolean("isShowDialog", true);
        sp.putString("uid", "");
        sp.putString("phone", "");
        sp.putString("isBind", "0");
        sp.putString("mUserInfoModel", GsonUtil.toJson(new LoginModel()));
        sp.commit();
    }

    /**
     * Clears only the stored user model and keeps the login flags and ids.
     */
    public void resetUserInfoPreferences(){
        SharedPreferences.Editor sp = MyApplication.getContext().getSharedPreferences("SPUserUtils", Context.MODE_PRIVATE).edit();
        sp.putString("mUserInfoModel", GsonUtil.toJson(new LoginModel()));
        sp.commit();
    }

    //是否是第一次运行
    private boolean isFirstRun;
    //是否同意隐私政策
    private boolean isFirstRunYinSi;
    //是否已经登陆
    private boolean isLogin;
    private boolean isShowDialog;
    private String uid;
    private String phone;
    //推送ID
    private String jPushID;
    //是否绑定手机号
    private String isBind;

    private LoginModel mUserInfoModel;

    public boolean isFirstRunYinSi() {
        return isFirstRunYinSi;
    }

    public void setFirstRunYinSi(boolean firstRunYinSi) {
        isFirstRunYinSi = firstRunYinSi;
    }

    public boolean isFirstRun() {
        return isFirstRun;
    }

    public void setFirstRun(boolean firstRun) {
        isFirstRun = firstRun;
    }

    public boolean isShowDialog() {
        return isShowDialog;
    }

    public void setShowDialog(boolean showDialog) {
        isShowDialog = showDialog;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean login) {
        isLogin = login;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPhone() {
        if (phone == null) return "";
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getIsBind() {
        if (isBind == null) return "";
        return isBind;
    }

    public void setIsBind(String isBind) {
        this.isBind = isBind;
    }

    /**
     * Falls back to the same "jPushID" text that is used as the read default.
     */
    public String getjPushID() {
        if (jPushID==null)return "jPushID";
        return jPushID;
    }

    public void setjPushID(String jPushID) {
        // A null or empty id is replaced with "jPushID", so this setter never stores an empty
        // value.
        if (TextUtils.isEmpty(jPushID)){
            jPushID="jPushID";
        }
        this.jPushID = jPushID;
    }

    public LoginModel getUserInfoModel() {
        return mUserInfoModel;
    }

    public void setUserInfoModel(LoginModel userInfoModel) {
        mUserInfoModel = userInfoModel;
    }
}
