package com.mibelix.reading.utils;

import com.mibelix.reading.widget.LrcBean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a page's LRC timing file: lines like "[00:01.20]我", a time tag (minutes, seconds and
 * hundredths; tenths or thousandths also read) before the text shown from that moment.
 */
public class LrcUtil {

    private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d+):(\\d+)(?:[.:](\\d+))?\\]");

    /**
     * The last piece has no next tag to end it: it lasts as long as the average piece before it,
     * or this long when it is the only one.
     */
    private static final long LAST_DURATION = 1000;

    /**
     * The file as UTF-8 text (a leading byte order mark dropped), or "" when it cannot be read.
     */
    public static String getFileContent(File file) {
        if (file == null || !file.isFile()) {
            return "";
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            String content = new String(out.toByteArray(), StandardCharsets.UTF_8);
            return content.startsWith("\uFEFF") ? content.substring(1) : content;
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * One LrcBean per time tag, in time order; a line with several tags gives one per tag. Each
     * piece ends where the next begins, so a playback position falls in at most one [start, end).
     * Lines without a time tag ([ti:...] and the like) are skipped. Never null.
     */
    public static List<LrcBean> parseStr2List(String str) {
        List<LrcBean> list = new ArrayList<>();
        if (str == null) {
            return list;
        }
        for (String line : str.split("\r?\n|\r")) {
            Matcher matcher = TIME_TAG.matcher(line);
            List<Long> times = new ArrayList<>();
            int textStart = 0;
            // only the tags at the head of the line; the text follows the last of them
            while (matcher.find() && matcher.start() == textStart) {
                times.add(toMillis(matcher.group(1), matcher.group(2), matcher.group(3)));
                textStart = matcher.end();
            }
            String text = line.substring(textStart);
            for (Long time : times) {
                LrcBean bean = new LrcBean();
                bean.setStart(time);
                bean.setLrc(text);
                list.add(bean);
            }
        }
        // a stable sort: pieces with the same time keep the file's order
        Collections.sort(list, new Comparator<LrcBean>() {
            @Override
            public int compare(LrcBean o1, LrcBean o2) {
                return Long.compare(o1.getStart(), o2.getStart());
            }
        });
        int size = list.size();
        for (int i = 0; i < size - 1; i++) {
            list.get(i).setEnd(list.get(i + 1).getStart());
        }
        if (size > 0) {
            LrcBean last = list.get(size - 1);
            long duration = size > 1 ? (last.getStart() - list.get(0).getStart()) / (size - 1) : LAST_DURATION;
            last.setEnd(last.getStart() + Math.max(duration, 1));
        }
        return list;
    }

    private static long toMillis(String minutes, String seconds, String fraction) {
        long millis = Long.parseLong(minutes) * 60000 + Long.parseLong(seconds) * 1000;
        if (fraction != null) {
            // "2" = 200 ms, "20" = 200 ms, "200" = 200 ms
            String digits = fraction.length() > 3 ? fraction.substring(0, 3) : fraction;
            millis += Long.parseLong(digits) * (digits.length() == 1 ? 100 : digits.length() == 2 ? 10 : 1);
        }
        return millis;
    }
}
