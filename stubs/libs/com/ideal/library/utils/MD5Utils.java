// Replaces com.ideal.library.utils.MD5Utils (a small utility library).
package com.ideal.library.utils;

import android.content.pm.Signature;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {

    /** The lowercase hex MD5 of the UTF-8 bytes of text. */
    public static String encode(String text) {
        return encode(text.getBytes(StandardCharsets.UTF_8));
    }

    /** The lowercase hex MD5 of the signatures' bytes, one after another; "" when there are none. */
    public static String encode(Signature[] signatures) {
        if (signatures == null || signatures.length == 0) return "";
        MessageDigest digest = md5();
        for (Signature signature : signatures) {
            digest.update(signature.toByteArray());
        }
        return toHex(digest.digest());
    }

    private static String encode(byte[] bytes) {
        MessageDigest digest = md5();
        digest.update(bytes);
        return toHex(digest.digest());
    }

    private static MessageDigest md5() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return hex.toString();
    }
}
