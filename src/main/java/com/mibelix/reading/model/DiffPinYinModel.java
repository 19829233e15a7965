/*
 * Gson-mapped response that carries one PinYinDisParity object under the "data" key; getData may
 * return null.
 */
package com.mibelix.reading.model;

import com.google.gson.annotations.SerializedName;

/**
 * 差异拼音解析
 */
public class DiffPinYinModel extends BaseModel {

    @SerializedName("data")
    private PinYinDisParity data;

    public PinYinDisParity getData() {
        return data;
    }

    public void setData(PinYinDisParity data) {
        this.data = data;
    }

}
