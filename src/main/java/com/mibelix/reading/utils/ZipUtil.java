package com.mibelix.reading.utils;

import net.lingala.zip4j.ZipFile;

import java.io.File;
import java.io.IOException;

/**
 * Unpacks the password-protected book archives (zip4j).
 */
public class ZipUtil {

    /**
     * Extracts every entry of zipFile into destDir, decrypting with password when the archive is
     * encrypted. A wrong password extracts nothing.
     *
     * @return whether everything was extracted (false: not a zip, wrong password, damaged entry)
     */
    public static boolean unZip(File zipFile, String password, String destDir) {
        try (ZipFile zip = password == null ? new ZipFile(zipFile) : new ZipFile(zipFile, password.toCharArray())) {
            if (!zip.isValidZipFile()) {
                return false;
            }
            zip.extractAll(destDir);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
