/*
 * Holds one child's profile as parsed by Gson. Unlike most reply beans, it has setters for id,
 * name, sex and birthday, so a profile can be changed in place; avatar has only a getter.
 */
package com.mibelix.reading.model;

import com.google.gson.annotations.SerializedName;

/**
 * 孩子信息 (LoginModel.data.kid; also the answer type of EDIT_USER)
 */
public class KidBean {

    @SerializedName("id")
    private int id;
    @SerializedName("nickName")
    private String nickName;
    /*1=男 2=女*/
    @SerializedName("sex")
    private int sex;
    /*yyyy-MM-dd*/
    @SerializedName("birthday")
    private String birthday;
    @SerializedName("avatar")
    private String avatar;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getSex() {
        return sex;
    }

    /**
     * Expects the same codes as the field, 1 or 2, but the value is stored without a check.
     */
    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getAvatar() {
        return avatar;
    }
}
