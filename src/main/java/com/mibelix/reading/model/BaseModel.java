package com.mibelix.reading.model;

import com.google.gson.annotations.SerializedName;

/**
 * 接口返回的外层结构 {"code":..,"msg":..,"data":..}
 * JsonCallback passes codes 1, 2 and 6 on to onSuccess; 3 means the login is no longer valid, any
 * other code shows msg. The subclasses add their own "data".
 */
public class BaseModel {

    @SerializedName("code")
    private int code;
    @SerializedName("msg")
    private String msg;

    public int getCode() {
        return code;
    }

    /**
     * fastjson fills code and msg through these setters (ActModel is parsed with fastjson).
     */
    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
