/*
 * Checks the phone-number test of the app-wide DataManager. Eleven-digit numbers starting 13, 15,
 * 16 or 19 pass. Null, empty text, a wrong length, a second digit of 0 or 2, a first digit other
 * than 1, a letter, a leading space and a country prefix all fail.
 */
package com.mibelix.reading.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {

    @Test
    public void isMobileNO() {
        DataManager dataManager = DataManager.getInstance(RuntimeEnvironment.getApplication());
        for (String good : new String[]{"13812345678", "15000000000", "19912345678", "16612345678"}) {
            assertTrue(good, dataManager.isMobileNO(good));
        }
        for (String bad : new String[]{null, "", "12812345678", "10012345678", "1381234567", "138123456789",
                "23812345678", "1381234567a", " 13812345678", "+8613812345678"}) {
            assertFalse(String.valueOf(bad), dataManager.isMobileNO(bad));
        }
    }
}
