/*
 * Carries a payment result between pages: the page id that started it and whether payment
 * succeeded, exposed both as public fields and through accessors.
 */
package com.mibelix.reading.eventbus;

public class PayResultEvent {
    public PayResultEvent() {
    }

    public PayResultEvent(int fromPage, boolean ispay) {
        FromPage = fromPage;
        this.ispay = ispay;
    }

    public int FromPage;//页面id

    public boolean ispay;//是否支付成功


    public int getFromPage() {
        return FromPage;
    }

    public void setFromPage(int fromPage) {
        FromPage = fromPage;
    }

    public boolean ispay() {
        return ispay;
    }

    public void setIspay(boolean ispay) {
        this.ispay = ispay;
    }
}
