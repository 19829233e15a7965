/*
 * Pairs a section header with its country entries so they can be shown as one entry of a grouped
 * list; both getters replace null with an empty value.
 */
package com.mibelix.reading.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于展示国家列表
 */
public class CountryUseModel {

    private String header;//如A B C 或者 最近，热门

    private List<CountryChildEntity> children;

    public CountryUseModel(String header, List<CountryChildEntity> children) {
        this.header = header;
        this.children = children;
    }

    public String getHeader() {
        if (header == null) return "";
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public List<CountryChildEntity> getChildren() {
        if (children == null) return new ArrayList<>();
        return children;
    }

    /**
     * Accepts only ArrayList, though the constructor and the getter use List.
     */
    public void setChildren(ArrayList<CountryChildEntity> children) {
        this.children = children;
    }


}
