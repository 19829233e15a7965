/*
 * Tests ReadingLevelActivity, the level map for book 101. It checks the title, the work wall
 * count, the five level labels, icons and locks. It also checks where each tap leads: the cover,
 * login, a toast, the parents' check or the level-cross animation. The title is filled in
 * asynchronously, so each test waits for it first. A PayResultEvent posted on EventBus makes the
 * map reload its locks from the server's state.
 */
package com.mibelix.reading.readbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibelix.reading.Jobs;
import com.mibelix.reading.R;
import com.mibelix.reading.eventbus.PayResultEvent;
import com.mibelix.reading.login.LoginActivity;
import com.mibelix.reading.menu.ParentsValidationActivity;
import com.mibelix.reading.model.LoginModel;
import com.mibelix.reading.utils.Constants;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ReadingLevelActivityTest {

    @After
    public void tearDown() {
        Books.closeAll();
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Returns the resource id the ImageView's drawable was created from, as Robolectric records
     * it, so it can be compared with R.mipmap ids.
     */
    private static int icon(View screen, int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The public works of the book on the server; other tests may have published some. */
    private static long publicWorks(int bookId) {
        synchronized (Jobs.server().state) {
            return Jobs.server().state.works.values().stream().filter(work -> work.bookId == bookId && work.status == 1).count();
        }
    }

    /** A home book's level map: its levels with icons and locks, the work wall, and the first level opening its cover. */
    @Test
    public void showsTheBookLevelsAndOpensTheFirst() throws Exception {
        Jobs.signIn("13913120101", "小明");
        ReadingLevelActivity map = Books.start(ReadingLevelActivity.class, new Intent().putExtra("book_id", "101"));
        View screen = map.getWindow().getDecorView();
        Jobs.waitFor(() -> text(screen, R.id.tv_book_title).length() > 0);

        assertEquals("小猫钓鱼", text(screen, R.id.tv_book_title));
        // The expected count is read from the server, so the label is checked as 作品墙(n) for
        // whatever n exists.
        assertEquals("作品墙(" + publicWorks(101) + ")", text(screen, R.id.tv_work_wall));
        assertEquals(Arrays.asList("趣味阅读", "朗声跟读", "脑力闯关", "组织表达", "我的作品"), Arrays.asList(text(screen, R.id.tv_level1),
                text(screen, R.id.tv_level2), text(screen, R.id.tv_level3), text(screen, R.id.tv_level4), text(screen, R.id.tv_level5)));
        assertEquals(R.mipmap.qu_wei_yue_du, icon(screen, R.id.iv_level1));
        assertEquals(R.mipmap.wo_de_zuo_pin, icon(screen, R.id.iv_level5));
        // For a newly signed-in user, level 2 and level 5 both start locked.
        assertEquals(View.VISIBLE, map.findViewById(R.id.iv_level2_lock).getVisibility());
        assertEquals(View.VISIBLE, map.findViewById(R.id.iv_level5_lock).getVisibility());

        map.findViewById(R.id.v_level1).performClick();
        Intent cover = shadowOf(map).getNextStartedActivity();
        assertEquals(BookCoverActivity.class.getName(), cover.getComponent().getClassName());
        assertEquals("101", cover.getStringExtra("book_id"));
        // Level 1 passes its own type, all five levels of the book and the BOOKINFO extra on to
        // the cover.
        assertEquals(1, cover.getIntExtra("LEVEL_TYPE", 0));
        assertEquals(Arrays.asList(1, 2, 3, 4, 5), cover.getIntegerArrayListExtra("LEVEL_TYPE_LIST"));
        assertNotNull(cover.getSerializableExtra("BOOKINFO"));
    }

    /** Locked levels ask for login, then for the previous level; buying goes through the parents' check; a payment result reloads the locks. */
    @Test
    public void lockedLevelsOpenOnlyWhenThePreviousIsDone() throws Exception {
        ReadingLevelActivity map = Books.start(ReadingLevelActivity.class, new Intent().putExtra("book_id", "101"));
        View screen = map.getWindow().getDecorView();
        Jobs.waitFor(() -> text(screen, R.id.tv_book_title).length() > 0);
        map.findViewById(R.id.v_level2).performClick();
        // With nobody signed in, a locked level sends the user to LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());

        LoginModel user = Jobs.signIn("13913120102", "小刚");
        map.findViewById(R.id.v_level2).performClick();
        // Once signed in, level 2 still needs fun reading done: the map shows a toast and starts
        // nothing.
        Jobs.waitFor(() -> Books.toasted("完成趣味阅读才能开启该内容"));
        assertNull(shadowOf(map).getNextStartedActivity());

        map.findViewById(R.id.iv_buy).performClick();
        Intent validation = shadowOf(map).getNextStartedActivity();
        assertEquals(ParentsValidationActivity.class.getName(), validation.getComponent().getClassName());
        // Buying goes through ParentsValidationActivity with JUMPTO 4, and the book id is kept in
        // the static Constants.TOBUY_VIP_BOOKID.
        assertEquals(4, validation.getIntExtra("JUMPTO", 0));
        assertEquals("101", Constants.TOBUY_VIP_BOOKID);

        // the book read through (as ReadingActivity reports it), then the payment result comes back
        Books.report(user, "101", 3);
        EventBus.getDefault().post(new PayResultEvent());
        // After the reload only level 2 opens; level 3 stays locked until read-aloud is done.
        Jobs.waitFor(() -> map.findViewById(R.id.iv_level2_lock).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, map.findViewById(R.id.iv_level3_lock).getVisibility());
        map.findViewById(R.id.v_level2).performClick();
        Intent cross = shadowOf(map).getNextStartedActivity();
        // An unlocked level goes through LevelCrossAnimationActivity, with its level type and the
        // book id.
        assertEquals(LevelCrossAnimationActivity.class.getName(), cross.getComponent().getClassName());
        assertEquals(2, cross.getIntExtra("LEVEL_TYPE", 0));
        assertEquals("101", cross.getStringExtra("book_id"));
        map.findViewById(R.id.v_level3).performClick();
        Jobs.waitFor(() -> Books.toasted("完成朗声跟读才能开启该内容"));
        assertNull(shadowOf(map).getNextStartedActivity());
        // Clears the static so the value does not leak into later tests.
        Constants.TOBUY_VIP_BOOKID = null;
    }
}
