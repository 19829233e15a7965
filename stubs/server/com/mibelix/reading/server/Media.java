// Part of the replacement for the app's backend (http/Api.java), for tests and local runs: the
// files it hands out, made in code. Solid-colour PNGs, short quiet WAVs, the LRC timing of a page
// (one character per line) and each book's password-protected zip.
package com.mibelix.reading.server;

import net.lingala.zip4j.io.outputstream.ZipOutputStream;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.AesKeyStrength;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

class Media {

    /** The salt that BookCoverActivity appends to the book id before the MD5 of the zip password. */
    static final String ZIP_SALT = "YOUR_ZIP_PASSWORD_SALT";
    /** Each character of a page is read for this long. */
    static final int MS_PER_CHAR = 400;
    private static final int SAMPLE_RATE = 8000;

    /** Lowercase hex MD5 of the UTF-8 text, as the app's MD5Utils.encode. */
    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A width x height PNG of one colour, picked from the name. */
    static byte[] png(String name, int width, int height) throws IOException {
        int rgb = name.hashCode() & 0xffffff | 0x404040;
        byte[] raw = new byte[(width * 3 + 1) * height];
        for (int y = 0; y < height; y++) {
            int row = y * (width * 3 + 1);
            for (int x = 0; x < width; x++) {
                raw[row + 1 + x * 3] = (byte) (rgb >> 16);
                raw[row + 2 + x * 3] = (byte) (rgb >> 8);
                raw[row + 3 + x * 3] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) {
            idat.write(buffer, 0, deflater.deflate(buffer));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteBuffer header = ByteBuffer.allocate(13).putInt(width).putInt(height);
        header.put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);
        chunk(out, "IHDR", header.array());
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream stream = new DataOutputStream(out);
        stream.writeInt(data.length);
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        stream.write(typeBytes);
        stream.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        stream.writeInt((int) crc.getValue());
    }

    /** A mono 16-bit WAV of a faint tone, millis long. */
    static byte[] wav(int millis) {
        int samples = SAMPLE_RATE * millis / 1000;
        ByteBuffer buffer = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2);
        buffer.put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1);
        buffer.putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16);
        buffer.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            buffer.putShort((short) (40 * Math.sin(2 * Math.PI * 440 * i / SAMPLE_RATE)));
        }
        return buffer.array();
    }

    /** The length in seconds (rounded) of a PCM WAV file, 0 for anything else. */
    static int wavSeconds(byte[] bytes) {
        if (!isWav(bytes)) return 0;
        ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        int byteRate = 0;
        int pos = 12;
        while (pos + 8 <= bytes.length) {
            String id = new String(bytes, pos, 4, StandardCharsets.US_ASCII);
            int size = buffer.getInt(pos + 4);
            if (id.equals("fmt ") && pos + 16 <= bytes.length) {
                byteRate = buffer.getInt(pos + 16);
            } else if (id.equals("data")) {
                int length = Math.min(size < 0 ? Integer.MAX_VALUE : size, bytes.length - pos - 8);
                return byteRate > 0 ? Math.round((float) length / byteRate) : 0;
            }
            if (size < 0) break;
            pos += 8 + size + (size & 1);
        }
        return 0;
    }

    static boolean isWav(byte[] bytes) {
        return bytes.length >= 12 && new String(bytes, 0, 4, StandardCharsets.US_ASCII).equals("RIFF")
                && new String(bytes, 8, 4, StandardCharsets.US_ASCII).equals("WAVE");
    }

    /** The LRC of a page: one line per character, [mm:ss.xx] at MS_PER_CHAR apart. */
    static String lrc(String text) {
        StringBuilder lrc = new StringBuilder();
        int i = 0;
        for (int offset = 0; offset < text.length(); ) {
            int codePoint = text.codePointAt(offset);
            offset += Character.charCount(codePoint);
            if (Character.isWhitespace(codePoint)) continue;
            int ms = i++ * MS_PER_CHAR;
            lrc.append(String.format(Locale.ROOT, "[%02d:%02d.%02d]", ms / 60000, ms / 1000 % 60, ms % 1000 / 10))
                    .appendCodePoint(codePoint).append('\n');
        }
        return lrc.toString();
    }

    /** The page's audio: as long as its LRC lines, and a little more. */
    static byte[] pageAudio(String text) {
        String chars = text.replaceAll("\\s", "");
        return wav(chars.codePointCount(0, chars.length()) * MS_PER_CHAR + 600);
    }

    /**
     * The book's zip: one folder named by the book id (the app unzips into its "book" folder and
     * reads "book/ID/..."), with the files of each page named as BOOK_DETAIL_PAGE gives them,
     * AES-encrypted with MD5(id + ZIP_SALT).
     */
    static byte[] bookZip(int bookId, Map<String, byte[]> entries) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out, md5(bookId + ZIP_SALT).toCharArray())) {
            for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                ZipParameters parameters = new ZipParameters();
                parameters.setFileNameInZip(entry.getKey());
                parameters.setEncryptFiles(true);
                parameters.setEncryptionMethod(EncryptionMethod.AES);
                parameters.setAesKeyStrength(AesKeyStrength.KEY_STRENGTH_256);
                zip.putNextEntry(parameters);
                zip.write(entry.getValue());
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    /** The files of a page in the zip, by the names the page data gives ("book/ID/pageN.png" ...). */
    static Map<String, byte[]> pageFiles(int bookId, int page, String text) throws IOException {
        Map<String, byte[]> files = new LinkedHashMap<>();
        String prefix = bookId + "/page" + page;
        files.put(prefix + ".png", png("book" + prefix, 160, 120));
        files.put(prefix + ".wav", pageAudio(text));
        files.put(prefix + ".lrc", lrc(text).getBytes(StandardCharsets.UTF_8));
        files.put(prefix + "_explain.wav", wav(1500));
        return files;
    }
}
