/*
 * Adds a single BookBean as the data of the code and msg reply; getData is null when the reply has
 * no data.
 */
package com.mibelix.reading.model;

import com.google.gson.annotations.SerializedName;

/**
 * 绘本简介 (Api.BOOK_EASYDETAIL)
 */
public class BookCoverModel extends BaseModel {

    @SerializedName("data")
    private BookBean data;

    public BookBean getData() {
        return data;
    }
}
