/*
 * Gson target for the works wall: "data" is a JSON array read straight into a list of
 * WorkWallBean, null when it is absent.
 */
package com.mibelix.reading.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 作品墙 (Api.WORK_LIST)
 */
public class WorkWallModel extends BaseModel {

    @SerializedName("data")
    private List<WorkWallBean> data;

    public List<WorkWallBean> getData() {
        return data;
    }
}
