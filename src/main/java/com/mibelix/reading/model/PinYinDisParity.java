package com.mibelix.reading.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 安卓与iOS不同的拼音 (DiffPinYinModel.data, Api.PINYIN_DIS); kept as JSON under SPUtils "PINYIN".
 */
public class PinYinDisParity {

    @SerializedName("pinyins")
    private List<HanzisBean> pinyins;

    public List<HanzisBean> getPinyins() {
        // A fresh empty list that is not stored, like CountryCodeModel: the readers loop over it
        // without a null check.
        if (pinyins == null) return new ArrayList<>();
        return pinyins;
    }

    public static class HanzisBean {
        @SerializedName("hanzi")
        private String hanzi;
        @SerializedName("pinyin")
        private String pinyin;

        public String getHanzi() {
            return hanzi;
        }

        public String getPinyin() {
            return pinyin;
        }
    }
}
