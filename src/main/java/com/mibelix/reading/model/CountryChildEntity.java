/*
 * One entry of the calling-code list, a name with its code; both are strings, so a code is kept
 * exactly as sent.
 */
package com.mibelix.reading.model;

import com.google.gson.annotations.SerializedName;

/**
 * 国家区号列表的一项 (CountryCodeModel.data.hot, A, B ...)
 */
public class CountryChildEntity {

    /*国家或地区名*/
    @SerializedName("name")
    private String name;
    /*区号, 如 "86"*/
    @SerializedName("code")
    private String code;

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
