/*
 * Gson target for one child's work in the works list: ids, type, publication status with its
 * display text and color, images, like count, title, text, level and time. Status, status text and
 * status color have setters, so a screen can change the shown state of a work in place without
 * reloading the list.
 */
package com.mibelix.reading.model;

import com.google.gson.annotations.SerializedName;

/**
 * 一个作品 (WorkModel.data.works). Every value is text; status is a number in text.
 */
public class WorkBean {

    @SerializedName("id")
    private String id;
    @SerializedName("book_id")
    private String book_id;
    /*"1"=录音 其他=视频*/
    @SerializedName("type")
    private String type;
    /*"1"=公开 "2"=审核中 其他(如"0")=未公开*/
    @SerializedName("status")
    private String status;
    @SerializedName("status_text")
    private String status_text;
    /*如 "#FFCF53"*/
    @SerializedName("status_color")
    private String status_color;
    /*录音作品的图片*/
    @SerializedName("img")
    private String img;
    /*视频作品的封面*/
    @SerializedName("cover_url")
    private String cover_url;
    /*点赞数*/
    @SerializedName("zan_count")
    private String zan_count;
    @SerializedName("title")
    private String title;
    @SerializedName("text")
    private String text;
    /**
     * level is the only int among these fields; a missing key leaves it at 0.
     */
    @SerializedName("level")
    private int level;
    @SerializedName("time")
    private String time;

    public String getId() {
        // "" for a missing key, since callers compare it with equals.
        if (id == null) return "";
        return id;
    }

    public String getBook_id() {
        return book_id;
    }

    public String getType() {
        return type;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Change status together with status_text and status_color, because the three are stored
     * separately and nothing here keeps them in step.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus_text() {
        return status_text;
    }

    public void setStatus_text(String status_text) {
        this.status_text = status_text;
    }

    public String getStatus_color() {
        return status_color;
    }

    public void setStatus_color(String status_color) {
        this.status_color = status_color;
    }

    public String getImg() {
        return img;
    }

    /**
     * Whether img or cover_url applies depends on type, as the field notes say; the getters return
     * both exactly as sent.
     */
    public String getCover_url() {
        return cover_url;
    }

    public String getZan_count() {
        return zan_count;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public int getLevel() {
        return level;
    }

    public String getTime() {
        return time;
    }
}
