package com.mibelix.reading.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 会员套餐 (Api.VIP_LIST): code 1 = 可购买, 2 = 已有连续包月订单.
 */
public class VipModel extends BaseModel {

    @SerializedName("data")
    private List<DataBean> data;

    public List<DataBean> getData() {
        // Stored, like GradeListModel: VipBuyActivity adds it to its list without a null check.
        if (data == null) data = new ArrayList<>();
        return data;
    }

    public static class DataBean {
        @SerializedName("id")
        private int id;
        /*会员卡图片*/
        @SerializedName("img")
        private String img;

        public int getId() {
            return id;
        }

        public String getImg() {
            return img;
        }
    }
}
