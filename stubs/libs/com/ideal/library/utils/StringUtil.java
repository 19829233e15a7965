// Replaces com.ideal.library.utils.StringUtil (a small utility library).
package com.ideal.library.utils;

public class StringUtil {

    /** True for null or "" (no trimming). */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
