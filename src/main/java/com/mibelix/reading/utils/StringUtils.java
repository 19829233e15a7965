package com.mibelix.reading.utils;

import java.util.regex.Pattern;

/**
 * The app's own string checks (the library's StringUtil is another class).
 */
public class StringUtils {

    /**
     * Null, "" or only blanks.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * Whether the text holds a Chinese character (a CJK ideograph).
     */
    public static boolean isChinese(String str) {
        if (str == null) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            if (isHanzi(str.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the text is made of Chinese characters only (no punctuation, letters or blanks).
     */
    public static boolean isHanzi(String str) {
        if (str == null || str.length() == 0) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            if (!isHanzi(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    private static boolean isHanzi(char c) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
        return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS;
    }

    /**
     * Whether the number typed so far starts with a 0 (a leading zero to drop); false for "".
     */
    public static boolean isStartWith(String str) {
        return str != null && str.startsWith("0");
    }

    /**
     * Splits on the separator taken literally; null gives an empty array.
     */
    public static String[] split(String str, String separator) {
        if (str == null) {
            return new String[0];
        }
        return str.split(Pattern.quote(separator));
    }
}
