/*
 * Checks how LrcUtil parses timed lyric text into LrcBean pieces, each with its text and a start
 * and end in milliseconds. Pieces come out sorted by start, and each ends where the next begins.
 * Tag lines without a time are dropped, and one line may carry several times. Null input, a
 * missing file and a leading byte-order mark are all handled.
 */
package com.mibelix.reading.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mibelix.reading.widget.LrcBean;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class LrcUtilTest {

    @Test
    public void parsesTimedPiecesInOrder() {
        // Each [mm:ss.f] tag gives mm×60000 + ss×1000 + the fraction read as a decimal part. So
        // 01.20 is 1200 ms, 02.1 is 2100 ms and 01:00.005 is 60005 ms, while the title tag yields
        // no piece.
        List<LrcBean> beans = LrcUtil.parseStr2List("[ti:page]\r\n[00:01.20]小\n[00:01.50]猫\n[00:02.1]，\n[01:00.005]\n");
        assertEquals(4, beans.size());
        assertEquals("小", beans.get(0).getLrc());
        assertEquals(1200, beans.get(0).getStart());
        assertEquals(1500, beans.get(0).getEnd());
        assertEquals(2100, beans.get(2).getStart());
        assertEquals("", beans.get(3).getLrc());
        assertEquals(60005, beans.get(3).getStart());
        // The last piece has no successor, so its end is only required to lie after its start.
        assertTrue(beans.get(3).getEnd() > beans.get(3).getStart());
    }

    @Test
    public void severalTagsOnALineAndUnsortedLines() {
        // The second line's two times give two "a" pieces, at 1000 and 5000 ms, sorted around "b"
        // at 3000 ms. The first "a" ends at 3000, where "b" starts.
        List<LrcBean> beans = LrcUtil.parseStr2List("[00:03.00]b\n[00:01.00][00:05.00]a");
        assertEquals(3, beans.size());
        assertEquals("a", beans.get(0).getLrc());
        assertEquals(3000, beans.get(0).getEnd());
        assertEquals("b", beans.get(1).getLrc());
        assertEquals("a", beans.get(2).getLrc());
        assertEquals(5000, beans.get(2).getStart());
    }

    @Test
    public void emptyOrMissingInputGivesEmptyList() throws Exception {
        assertEquals(0, LrcUtil.parseStr2List(null).size());
        // getFileContent on a missing file gives something that parseStr2List turns into an empty
        // list.
        assertEquals(0, LrcUtil.parseStr2List(LrcUtil.getFileContent(new File("no/such.lrc"))).size());
        File file = File.createTempFile("page", ".lrc");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The leading U+FEFF byte-order mark must not stop the first tag from being
            // recognised.
            out.write("\uFEFF[00:00.50]我".getBytes(StandardCharsets.UTF_8));
        }
        List<LrcBean> beans = LrcUtil.parseStr2List(LrcUtil.getFileContent(file));
        assertEquals(1, beans.size());
        assertEquals("我", beans.get(0).getLrc());
        assertEquals(500, beans.get(0).getStart());
    }
}
