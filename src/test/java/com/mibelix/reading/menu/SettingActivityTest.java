/*
 * Checks the settings screen. The background-music toggle starts on, and each flip changes both
 * the isOpenBackgroundMusic preference and the playing state of the music object. The version text
 * is checked. Feedback, report and device rows open their screens, and four policy rows open
 * WebPageActivity with their Constants URL. The back icon finishes the screen.
 */
package com.mibelix.reading.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.blankj.utilcode.util.SPUtils;
import com.mibelix.reading.R;
import com.mibelix.reading.utils.BackGroundMusic;
import com.mibelix.reading.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private static Intent click(SettingActivity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void musicSwitchVersionAndEntries() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Obtained with this activity; the assertions expect the toggle to start and stop this
        // same object.
        BackGroundMusic music = BackGroundMusic.getinstance(activity);
        ToggleButton toggle = activity.findViewById(R.id.tb_bg_music);
        assertTrue(toggle.isChecked());
        assertTrue(music.isbackgroundmusicplaying());
        toggle.performClick();
        // The read defaults to true here and to false below, so each check passes only if the
        // value was actually stored.
        assertFalse(SPUtils.getInstance().getBoolean("isOpenBackgroundMusic", true));
        assertFalse(music.isbackgroundmusicplaying());
        toggle.performClick();
        assertTrue(SPUtils.getInstance().getBoolean("isOpenBackgroundMusic", false));
        assertTrue(music.isbackgroundmusicplaying());

        assertEquals("1.0.0", ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());
        assertEquals(FeedbackActivity.class.getName(), click(activity, R.id.v_feedback).getComponent().getClassName());
        // The report row opens the same feedback screen as the feedback row.
        assertEquals(FeedbackActivity.class.getName(), click(activity, R.id.v_report).getComponent().getClassName());
        assertEquals(DevicesManangeActivity.class.getName(), click(activity, R.id.v_device_management).getComponent().getClassName());
        // Rows and pages are paired by index; each row must open the page at the same position.
        int[] rows = {R.id.v_private_policy, R.id.v_personal_info_list, R.id.v_third_party_share_list, R.id.v_permission_list};
        String[] pages = {Constants.PRIVACY_RULE, Constants.PERSONAL_INFO_LIST, Constants.THIRD_PARTY_SHARE_LIST, Constants.PERMISSION_LIST};
        for (int i = 0; i < rows.length; i++) {
            Intent page = click(activity, rows[i]);
            assertEquals(WebPageActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(pages[i], page.getStringExtra("webUrl"));
        }
        // Back only finishes the screen.
        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
