/*
 * One guide page holding an int image resource id, set once in the constructor; there is no
 * setter.
 */
package com.mibelix.reading.model;

/**
 * 引导页的一页 (not JSON)
 */
public class StartDataBean {

    private int imageRes;

    public StartDataBean(int imageRes) {
        this.imageRes = imageRes;
    }

    public int getImageRes() {
        return imageRes;
    }
}
