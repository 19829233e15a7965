/*
 * Checks how DateUtils answers text that is not in the shape each method expects. Only the full
 * date-time gives back the hour and minutes. Each mismatch gives an empty string, except
 * formatymdhDate, which gives null.
 */
package com.mibelix.reading.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DateUtilsTest {

    @Test
    public void textOfAnotherShapeGivesNoDate() {
        assertEquals("09:30", DateUtils.parseHMDate("2024-05-01 09:30"));
        assertEquals("", DateUtils.parseHMDate("09:30"));
        assertEquals("", DateUtils.formatymdhmDate("2024-05-01 09:30"));
        assertNull(DateUtils.formatymdhDate("2024/05/01 09:30:00"));
        assertEquals("", DateUtils.parseyyyyMMddDate("05/01 09:30"));
        assertEquals("", DateUtils.parseyyyyMMDate("2024/05/01"));
    }
}
