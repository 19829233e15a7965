/*
 * Tests ReadingSettingActivity and its four ToggleButtons, whose values are stored in SPUtils.
 * Turning pinyin or auto-play off first asks for confirmation in a dialog. Auto-page can be on
 * only while auto-play is. The first test also opens ReadingActivity to check that the reader
 * honors the stored switches.
 */
package com.mibelix.reading.readbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.SPUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.mibelix.reading.Jobs;
import com.mibelix.reading.R;
import com.mibelix.reading.adapter.ViewPageAdapter;
import com.mibelix.reading.widget.LrcBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReadingSettingActivityTest {

    @After
    public void tearDown() {
        Books.closeAll();
    }

    /**
     * Order: auto-play, auto-page, pinyin, background music, which matches the arrays printed in
     * the asserts.
     */
    private static boolean[] switches(ReadingSettingActivity settings) {
        return new boolean[]{((ToggleButton) settings.findViewById(R.id.tb_auto_play)).isChecked(),
                ((ToggleButton) settings.findViewById(R.id.tb_auto_page)).isChecked(),
                ((ToggleButton) settings.findViewById(R.id.tb_show_pinyin)).isChecked(),
                ((ToggleButton) settings.findViewById(R.id.tb_bg_music)).isChecked()};
    }

    /**
     * Taps the switch, then taps the button with the given id in the dialog it opened.
     */
    private static void confirm(ReadingSettingActivity settings, int id, int answer) {
        settings.findViewById(id).performClick();
        ShadowDialog.getLatestDialog().findViewById(answer).performClick();
    }

    /** The four switches stored, shown again, and read back by the reader: no auto-play, no pinyin. */
    @Test
    public void switchesAreStoredAndReadBackByTheReader() throws Exception {
        ReadingSettingActivity settings = Books.start(ReadingSettingActivity.class, new Intent());
        // The defaults are auto-play on, auto-page off, pinyin on and music on.
        assertEquals("[true, false, true, true]", Arrays.toString(switches(settings)));
        settings.findViewById(R.id.tb_auto_page).performClick();
        assertTrue(SPUtils.getInstance().getBoolean("isAutoPage"));
        confirm(settings, R.id.tb_show_pinyin, R.id.tv_ok);
        assertTrue(Books.toasted("已关闭拼音"));
        confirm(settings, R.id.tb_auto_play, R.id.tv_ok);
        assertTrue(Books.toasted("已关闭配音"));
        settings.findViewById(R.id.tb_bg_music).performClick();
        // Auto-page was turned on above, yet it reads false now: turning auto-play off also turned
        // auto-page off.
        assertEquals("[false, false, false, false]", Arrays.toString(switches(settings)));
        // A new settings screen shows the stored values, not the defaults.
        ReadingSettingActivity again = Books.start(ReadingSettingActivity.class, new Intent());
        assertEquals("[false, false, false, false]", Arrays.toString(switches(again)));

        Jobs.signIn("13913120601", "小雨");
        Intent intent = Books.open("101", 1);
        List<DataSource> sounds = Books.sounds(1000);
        ReadingActivity reading = Books.start(ReadingActivity.class, intent);
        DataSource page1 = DataSource.toDataSource(PathUtils.getInternalAppDataPath() + "/book/101/page1.wav");
        // With auto-play off, opening the reader does not play page 1.
        assertFalse(sounds.contains(page1));
        View page = ((ViewPageAdapter) ((ViewPager) reading.findViewById(R.id.vp_reading)).getAdapter()).getItem(0).getView();
        RecyclerView text = page.findViewById(R.id.recycleview_content);
        // The pinyin is INVISIBLE rather than GONE, so its row keeps its space.
        assertEquals(View.INVISIBLE, text.getChildAt(0).findViewById(R.id.tv_pinyin).getVisibility());

        // without auto-play the page plays on a tap, highlighted each time
        @SuppressWarnings("unchecked")
        List<LrcBean> pieces = ((BaseQuickAdapter<LrcBean, ?>) text.getAdapter()).getData();
        // Each tap plays the page once; 500 ms lands inside the second piece, then 600 ms more
        // moves past it before the next tap.
        for (int time = 0; time < 2; time++) {
            page.findViewById(R.id.rl_readingbook).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Jobs.waitFor(() -> pieces.get(1).isHighLine());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        }
        // Two taps, so page1.wav is recorded twice.
        assertEquals(2, sounds.stream().filter(page1::equals).count());
    }

    /** Auto-page needs auto-play; cancelling a confirmation keeps the switch on. */
    @Test
    public void autoPageNeedsAutoPlay() {
        SPUtils.getInstance().put("isAutoPlay", false);
        ReadingSettingActivity settings = Books.start(ReadingSettingActivity.class, new Intent());
        settings.findViewById(R.id.tb_auto_page).performClick();
        assertTrue(Books.toasted("需要先开启自动播放音频"));
        assertFalse(((ToggleButton) settings.findViewById(R.id.tb_auto_page)).isChecked());
        // The default of true proves a false was actually stored, not just left unset.
        assertFalse(SPUtils.getInstance().getBoolean("isAutoPage", true));

        confirm(settings, R.id.tb_show_pinyin, R.id.tv_cancel);
        assertTrue(((ToggleButton) settings.findViewById(R.id.tb_show_pinyin)).isChecked());
        // Cancelling keeps pinyin on; the default of false proves true is stored.
        assertTrue(SPUtils.getInstance().getBoolean("isShowPinyin", false));
    }
}
