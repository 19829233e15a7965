/*
 * Encrypts and decrypts strings with AES in ECB mode with PKCS5 padding, using Base64 text for the
 * ciphertext. Both methods build the key the same way, so a string encrypted with one key string
 * decrypts only with a key string whose first 16 UTF-8 bytes match.
 */
package com.mibelix.reading.utils;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {
    /**
     * Returns the Base64 ciphertext of the UTF-8 bytes of content. Any exception or
     * NoClassDefFoundError is printed and yields an empty string.
     */
    public static String encrypt(String content, String aesKey) {
        String encryptstr = "";
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");//创建密码器
            byte[] byteContent = content.getBytes("utf-8");
            SecretKeySpec key = null;

            // The key is always 16 bytes, giving AES-128. A 5-byte key fills the first 5 bytes and
            // the remaining 11 stay zero, while a 20-byte key is cut to its first 16 bytes.
            byte[] enCodeFormat = new byte[16];
            byte[] dataByte = aesKey.getBytes("utf-8");
            int newLen = dataByte.length > enCodeFormat.length ? enCodeFormat.length : dataByte.length;
            System.arraycopy(dataByte, 0, enCodeFormat, 0, newLen);
            key = new SecretKeySpec(enCodeFormat, "AES");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byteContent = cipher.doFinal(byteContent);
            encryptstr = Base64Util.encode(byteContent);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }catch(Exception e){
            e.printStackTrace();
        }catch(NoClassDefFoundError e){
            e.printStackTrace();
        }

        return encryptstr;
    }

    /**
     * Reverses encrypt. Any failure, such as bad Base64, a wrong key or bad padding, is printed,
     * and the method returns null instead of throwing.
     */
    public static String decrypt(String content, String aesKey) {
        String decryptstr = null;
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");//创建密码器
            byte[] byteContent = null;
            SecretKeySpec key = null;
            byte[] enCodeFormat = new byte[16];
            byte[] dataByte = aesKey.getBytes("utf-8");
            int newLen = dataByte.length > enCodeFormat.length ? enCodeFormat.length : dataByte.length;
            System.arraycopy(dataByte, 0, enCodeFormat, 0, newLen);
            key = new SecretKeySpec(enCodeFormat, "AES");
            cipher.init(Cipher.DECRYPT_MODE, key);//初始化
            // Base64Util.decode(String) does not catch errors, so malformed input throws here and
            // is handled by the catch blocks below.
            byte[] srcData = Base64Util.decode(content);
            byteContent = cipher.doFinal(srcData);

            return new String(byteContent,"utf-8");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }catch(NoClassDefFoundError e){
            e.printStackTrace();
        }
        return decryptstr;
    }
}
