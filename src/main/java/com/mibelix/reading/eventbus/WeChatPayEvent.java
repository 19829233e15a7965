/*
 * Event carrying a WeChat payment outcome and its result text, built with both values or filled
 * through setters.
 */
package com.mibelix.reading.eventbus;

public class WeChatPayEvent extends MessageEvent {

    private boolean isPay;
    private String resultinfo;

    public WeChatPayEvent() {
    }

    public WeChatPayEvent(boolean isPay, String resultinfo) {
        this.isPay = isPay;
        this.resultinfo = resultinfo;
    }

    public boolean isPay() {
        return isPay;
    }

    public void setPay(boolean pay) {
        isPay = pay;
    }

    /**
     * Returns "" instead of null, so a missing message never reaches callers as null.
     */
    public String getResultinfo() {
        if (resultinfo == null)
            return "";
        return resultinfo;
    }

    public void setResultinfo(String resultinfo) {
        this.resultinfo = resultinfo;
    }
}
