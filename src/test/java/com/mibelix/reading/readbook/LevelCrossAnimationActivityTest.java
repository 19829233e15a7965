/*
 * Checks that the level-crossing animation screen, for level types 2 to 4, plays that level's
 * voice clip and shows its title image. After 1.3 s of main-looper time it must start that level's
 * own screen with the book extras and finish itself. Books starts each activity, records the
 * sounds played and is closed after every test.
 */
package com.mibelix.reading.readbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.mibelix.reading.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LevelCrossAnimationActivityTest {

    @After
    public void tearDown() {
        Books.closeAll();
    }

    /** Each level's animation, voice and title, then the level's own screen with the same book extras. */
    @Test
    public void playsTheLevelsAnimationThenOpensItsScreen() {
        List<Class<?>> screens = Arrays.asList(BookCoverActivity.class, MentalPassActivity.class, ExpressionActivity.class);
        int[] voices = {R.raw.dub_langshenggendu, R.raw.dub_naolichuangguan, R.raw.dub_zuzhibiaoda};
        int[] titles = {R.mipmap.lang_sheng_gen_du_text, R.mipmap.nao_li_chuang_guan_text, R.mipmap.zuzhibiaoda_text};
        // Type runs from 2 to 4, so type - 2 indexes the three parallel tables; for example, type
        // 3 picks MentalPassActivity, the second voice and the second title.
        for (int type = 2; type <= 4; type++) {
            // Capture is set up before the activity starts, so the voice played while it is
            // created lands in the list.
            List<DataSource> sounds = Books.sounds(1000);
            LevelCrossAnimationActivity cross = Books.start(LevelCrossAnimationActivity.class, Books.coverIntent("101", type));
            assertTrue(sounds.contains(Books.raw(voices[type - 2])));
            assertEquals(titles[type - 2], shadowOf(((ImageView) cross.findViewById(R.id.iv_text)).getDrawable()).getCreatedFromResId());
            // The next started activity is only looked for after the looper has run 1300 ms, which
            // lets the animation's delayed hand-off happen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
            Intent next = shadowOf(cross).getNextStartedActivity();
            assertEquals(screens.get(type - 2).getName(), next.getComponent().getClassName());
            assertEquals(type, next.getIntExtra("LEVEL_TYPE", 0));
            assertEquals("101", next.getStringExtra("book_id"));
            // The full level list 1 to 5 is expected whichever single level is being opened.
            assertEquals(Arrays.asList(1, 2, 3, 4, 5), next.getIntegerArrayListExtra("LEVEL_TYPE_LIST"));
            assertTrue(cross.isFinishing());
        }
    }
}
