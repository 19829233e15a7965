/*
 * Checks that resetPreferences clears a saved login. After the flag, uid and phone are saved and
 * then reset, the shared instance reports no login and empty strings.
 */
package com.mibelix.reading.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SPUserUtilsTest {

    @Test
    public void resetForgetsTheUser() {
        SPUserUtils config = SPUserUtils.sharedInstance();
        config.setLogin(true);
        config.setUid("42");
        config.setPhone("13812345678");
        config.savePreferences();
        config.resetPreferences();
        // The instance is fetched again, so the checks cover what sharedInstance returns after a
        // reset, not just the old reference.
        config = SPUserUtils.sharedInstance();
        assertFalse(config.isLogin());
        assertEquals("", config.getUid());
        assertEquals("", config.getPhone());
    }
}
