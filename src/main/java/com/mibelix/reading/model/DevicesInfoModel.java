package com.mibelix.reading.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录设备列表 (Api.DEVICES_LIST)
 */
public class DevicesInfoModel extends BaseModel {

    @SerializedName("data")
    private List<DataBean> data;

    public List<DataBean> getData() {
        // Stored, like GradeListModel: DevicesManangeActivity adds it to its list without a null
        // check.
        if (data == null) data = new ArrayList<>();
        return data;
    }

    public static class DataBean {
        /*解绑时上传的 id*/
        @SerializedName("id")
        private int id;
        @SerializedName("deviceName")
        private String deviceName;

        public int getId() {
            return id;
        }

        public String getDeviceName() {
            return deviceName;
        }
    }
}
