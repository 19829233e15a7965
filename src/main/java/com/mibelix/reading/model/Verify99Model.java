package com.mibelix.reading.model;

/**
 * 家长验证的乘数 (not JSON): the number and its written form (壹 ~ 玖).
 */
public class Verify99Model {

    private int munber;
    private String chinamun;

    public int getMunber() {
        return munber;
    }

    public void setMunber(int munber) {
        this.munber = munber;
    }

    public String getChinamun() {
        return chinamun;
    }

    public void setChinamun(String chinamun) {
        this.chinamun = chinamun;
    }
}
