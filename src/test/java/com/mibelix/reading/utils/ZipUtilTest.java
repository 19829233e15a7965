/*
 * Checks ZipUtil.unZip on password-protected archives that zip4j builds in a temporary folder. The
 * right password extracts the book folder for both ZipCrypto and AES. A wrong password or a
 * missing archive gives false and leaves no book folder behind.
 */
package com.mibelix.reading.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class ZipUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A book archive like the server's: folder 12/ with one page file, encrypted with the password. */
    private File bookZip(String password, EncryptionMethod method) throws Exception {
        // Each call makes fresh temp folders, so every loop pass in rightPasswordExtracts gets its
        // own archive and destination.
        File folder = new File(tmp.newFolder(), "12");
        folder.mkdir();
        File page = new File(folder, "page1.lrc");
        try (FileOutputStream out = new FileOutputStream(page)) {
            out.write("[00:01.00]小".getBytes(StandardCharsets.UTF_8));
        }
        ZipParameters parameters = new ZipParameters();
        parameters.setEncryptFiles(true);
        parameters.setEncryptionMethod(method);
        File zip = new File(tmp.newFolder(), "12.zip");
        try (ZipFile zipFile = new ZipFile(zip, password.toCharArray())) {
            // Adding the folder itself, not its contents, puts the entries under 12/, so
            // extraction yields dest/12/page1.lrc.
            zipFile.addFolder(page.getParentFile(), parameters);
        }
        return zip;
    }

    @Test
    public void rightPasswordExtracts() throws Exception {
        for (EncryptionMethod method : new EncryptionMethod[]{EncryptionMethod.ZIP_STANDARD, EncryptionMethod.AES}) {
            File zip = bookZip("secret", method);
            File dest = tmp.newFolder();
            // unZip reports success as true and writes the archive's folders under the destination
            // path.
            assertTrue(ZipUtil.unZip(zip, "secret", dest.getPath()));
            byte[] page = Files.readAllBytes(new File(dest, "12/page1.lrc").toPath());
            assertEquals("[00:01.00]小", new String(page, StandardCharsets.UTF_8));
        }
    }

    @Test
    public void wrongPasswordFailsAndLeavesNoBookFolder() throws Exception {
        // AES as the server's books: ZipCrypto checks a password by one byte, so about one wrong password in a hundred gets through
        File zip = bookZip("secret", EncryptionMethod.AES);
        File dest = tmp.newFolder();
        assertFalse(ZipUtil.unZip(zip, "wrong", dest.getPath()));
        // A rejected password must not leave a partly made 12/ folder behind.
        assertFalse(new File(dest, "12").exists());
        // A missing archive is reported as false rather than thrown.
        assertFalse(ZipUtil.unZip(new File(tmp.getRoot(), "missing.zip"), "secret", dest.getPath()));
    }
}
