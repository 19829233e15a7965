/*
 * Gson target for one page of a child's works: "data" wraps the list of WorkBean entries under
 * "works", and each of the two is null when its key is absent.
 */
package com.mibelix.reading.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 孩子的作品列表 (Api.CHILDREN_WORK_LIST), one page.
 */
public class WorkModel extends BaseModel {

    @SerializedName("data")
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        @SerializedName("works")
        private List<WorkBean> works;

        public List<WorkBean> getWorks() {
            return works;
        }
    }
}
