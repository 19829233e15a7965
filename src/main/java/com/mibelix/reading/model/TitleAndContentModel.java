package com.mibelix.reading.model;

/**
 * 帮助中心 / 关于我们 的一条 (not JSON): a title, its text, and whether the text is shown.
 */
public class TitleAndContentModel {

    private String title;
    private String des;
    private boolean openTag;

    public TitleAndContentModel(String title, String des, boolean openTag) {
        this.title = title;
        this.des = des;
        this.openTag = openTag;
    }

    public String getTitle() {
        return title;
    }

    public String getDes() {
        return des;
    }

    public boolean isOpenTag() {
        return openTag;
    }

    public void setOpenTag(boolean openTag) {
        this.openTag = openTag;
    }
}
