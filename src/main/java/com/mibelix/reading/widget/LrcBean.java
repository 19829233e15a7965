package com.mibelix.reading.widget;

/**
 * One timed piece of a page's text (one chip on the page): shown while the page audio is in
 * [start, end) ms, with the pinyin set by the page.
 */
public class LrcBean {

    private String lrc = "";
    private String pinyin;
    private long start;
    private long end;
    private boolean highLine;

    public String getLrc() {
        return lrc;
    }

    public void setLrc(String lrc) {
        this.lrc = lrc;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public boolean isHighLine() {
        return highLine;
    }

    public void setHighLine(boolean highLine) {
        this.highLine = highLine;
    }
}
