package com.mibelix.reading.utils;

import android.os.Build;

/**
 * The device's model and brand, sent when a device is bound to the account.
 */
public class SystemUtil {

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }
}
