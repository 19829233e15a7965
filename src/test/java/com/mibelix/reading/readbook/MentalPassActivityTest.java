/*
 * Plays the two-question quiz of book 101 on a landscape screen and checks the audio, the answer
 * backgrounds, the coin row, the score banner and what the test server records. Each test signs in
 * with its own phone number, then starts MentalPassActivity with fixture extras. Time moves only
 * through idle, which hands the decor view to Jobs.idle. The choice question is pager position 0
 * and the matching question is position 1. Answers are read from the server state while holding
 * that state's lock, because the screen writes them from its own calls.
 */
package com.mibelix.reading.readbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.mibelix.reading.Jobs;
import com.mibelix.reading.R;
import com.mibelix.reading.adapter.ViewPageAdapter;
import com.mibelix.reading.model.BookBean;
import com.mibelix.reading.model.LoginModel;
import com.mibelix.reading.utils.PlayUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;

/** The quiz of book 101: a choice question, then a matching one; each answer reported, then the complete screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class MentalPassActivityTest {

    /**
     * Set by start; page, assertCoins and idle all read it, so start must run before them.
     */
    private MentalPassActivity activity;
    /**
     * Kept from sign-in so the tests can build the kid id prefix of the server's answer keys.
     */
    private LoginModel login;

    @Before
    public void device() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);   // a finger, as on a device
        ShadowChoreographer.setPaused(true);    // frames (animations) only as the test's clock moves
    }

    /**
     * Signs in, builds the intent from WorksFixtures extras for the login, book 101 and 3, and
     * runs setup so the activity is created and resumed. It then lets 50 ms pass so work posted
     * during start-up runs.
     */
    private void start(String phone) throws Exception {
        login = Jobs.signIn(phone, "小明");
        Intent intent = new Intent().putExtras(WorksFixtures.extras(login, 101, 3));
        activity = Robolectric.buildActivity(MentalPassActivity.class, intent).setup().get();
        idle(50);
    }

    @Test
    public void answersBothQuestionsAndEnds() throws Exception {
        start("13900001301");
        BookBean book = (BookBean) activity.getIntent().getSerializableExtra("BOOKINFO");
        // Answer keys join kid id, book id and question id with colons; for a kid id of 7, the
        // first question is stored under 7:101:1011.
        String kid = login.getData().getKid().getId() + ":101:";
        // the intro sound, pinned to its numeric id, plays first; the question's audio follows it
        Uri intro = Uri.parse("android.resource://" + activity.getPackageName() + "/2131623962");
        assertEquals(DataSource.toDataSource(activity, intro), shadowOf(PlayUtil.player).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(PlayUtil.player).getState());
        // Opening the resource URI and reading at least one byte shows that the id resolves to a
        // real, non-empty raw file, not only to an equal data source.
        try (InputStream in = activity.getContentResolver().openInputStream(intro)) {
            assertTrue(in.read(new byte[1024]) > 0);
        }
        // After 1.5 s the player must have moved on from the intro to the first question's own
        // audio and be started again.
        idle(1500);
        assertEquals(DataSource.toDataSource(book.getQuestions().get(0).getAudio()), shadowOf(PlayUtil.player).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(PlayUtil.player).getState());

        // one wrong choice, then the right one: reported with one wrong try
        TextView wrong = page(0).findViewById(R.id.tv_choice_answer2);
        assertEquals("睡觉", wrong.getText().toString());
        wrong.performClick();
        // The wrong choice shows its wrong background at once, before the right one is tapped.
        assertEquals(R.drawable.answer_wrong_bg, shadowOf(wrong.getBackground()).getCreatedFromResId());
        TextView right = page(0).findViewById(R.id.tv_choice_answer1);
        right.performClick();
        assertEquals(R.drawable.answer_right_bg, shadowOf(right.getBackground()).getCreatedFromResId());
        idle(0);
        // With the choice solved, the first coin shows score_sel while the second keeps its own
        // image.
        assertCoins(R.mipmap.score_sel, R.mipmap.score_4);
        TextView score = activity.findViewById(R.id.tv_rank);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_rank).getVisibility());
        // The banner shows 100 here even though one wrong try came first.
        assertEquals("100", score.getText().toString());
        // The answer reaches the server asynchronously, so the test polls until question 1011
        // holds exactly one wrong try.
        Jobs.waitFor(() -> Integer.valueOf(1).equals(answer(kid + "1011")));

        // 2 s later the matching question comes
        idle(2100);
        // After 2.1 s the pager has moved to the matching page and the banner is hidden again.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.vp_reading)).getCurrentItem());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_rank).getVisibility());
        assertCoins(R.mipmap.score_nor, R.mipmap.score_3);
        View page = page(1);
        View cat = page.findViewById(R.id.iv_matching1);
        View fish = page.findViewById(R.id.iv_matching2);
        // a wrong line: not matched, counted once
        Jobs.drag(cat, label(page, "鱼"));
        assertEquals(R.drawable.answer_normal_bg, shadowOf(label(page, "鱼").getBackground()).getCreatedFromResId());
        Jobs.drag(cat, label(page, "猫"));
        assertEquals(R.drawable.answer_matching_right_bg, shadowOf(label(page, "猫").getBackground()).getCreatedFromResId());
        // One matched pair alone sends nothing; the matching answer is recorded only once both
        // pairs are made.
        assertNull(answer(kid + "1012"));
        Jobs.drag(fish, label(page, "鱼"));
        idle(0);
        assertCoins(R.mipmap.score_nor, R.mipmap.score_sel);
        // The stored count is 1 because only the cat-to-fish line was wrong; the two correct lines
        // add nothing.
        Jobs.waitFor(() -> Integer.valueOf(1).equals(answer(kid + "1012")));

        // the last answer leads to the complete screen
        idle(2100);
        // Another 2.1 s after the last answer, the complete screen is started with this screen's
        // tag and the book id, and the quiz finishes itself.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReadCompleteActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("mental_pass", next.getStringExtra("FROM_PAGE"));
        assertEquals("101", next.getStringExtra("book_id"));
        assertTrue(activity.isFinishing());
    }

    /** The matching rules: a pair once matched stays; a box that holds a match takes no other line, uncounted. */
    @Test
    public void matchingKeepsMatchedPairs() throws Exception {
        start("13900001302");
        // Next skips the choice question without an answer, and 1000 ms lets the pager settle on
        // the matching page.
        activity.findViewById(R.id.iv_next).performClick();
        idle(1000);
        View page = page(1);
        View cat = page.findViewById(R.id.iv_matching1);
        View fish = page.findViewById(R.id.iv_matching2);
        View lines = page.findViewById(R.id.v_match_question);
        // The flag is cleared first, so wasInvalidated below can only come from the drag that
        // follows.
        shadowOf(lines).clearWasInvalidated();
        Jobs.drag(cat, label(page, "猫"));
        assertTrue(shadowOf(lines).wasInvalidated());   // its line is drawn
        Jobs.drag(fish, label(page, "猫"));     // taken: refused, not a wrong answer
        Jobs.drag(cat, label(page, "鱼"));      // matched already: nothing changes
        assertEquals(R.drawable.answer_matching_right_bg, shadowOf(label(page, "猫").getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.answer_normal_bg, shadowOf(label(page, "鱼").getBackground()).getCreatedFromResId());
        // The banner stays hidden while one pair is still open.
        assertEquals(View.GONE, activity.findViewById(R.id.rl_rank).getVisibility());
        Jobs.drag(fish, label(page, "鱼"));
        idle(0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_rank).getVisibility());
        String kid = login.getData().getKid().getId() + ":101:";
        // Zero wrong tries: neither the refused drag onto a taken label nor the re-drag of a
        // matched item is counted.
        Jobs.waitFor(() -> Integer.valueOf(0).equals(answer(kid + "1012")));
        // the choice question was skipped, so its coin stays unanswered
        assertCoins(R.mipmap.score_4, R.mipmap.score_sel);
        // The skipped question has no entry on the server at all.
        assertNull(answer(kid + "1011"));
    }

    /**
     * Reads a page's view through the adapter's getItem, so the item for that position must
     * already have built its view.
     */
    private View page(int position) {
        ViewPager pager = activity.findViewById(R.id.vp_reading);
        return ((ViewPageAdapter) pager.getAdapter()).getItem(position).getView();
    }

    /** The wrong tries the server holds for kid:book:question, null before an answer. */
    private static Integer answer(String key) {
        // Reads under the state's own monitor, since the same state object is written while the
        // screen sends answers.
        synchronized (Jobs.server().state) {
            return Jobs.server().state.answers.get(key);
        }
    }

    /**
     * Checks the number of coins first, then, in order, the resource each coin's drawable was made
     * from; a failure names the coin's index.
     */
    private void assertCoins(int... coins) {
        LinearLayout row = activity.findViewById(R.id.v_coin);
        assertEquals(coins.length, row.getChildCount());
        for (int i = 0; i < coins.length; i++) {
            assertEquals("coin " + i, coins[i], shadowOf(((ImageView) row.getChildAt(i)).getDrawable()).getCreatedFromResId());
        }
    }

    /**
     * Looks a label up by its text among the two matching answer views, so the tests don't depend
     * on which id shows which word. If neither matches, it throws an AssertionError.
     */
    private static TextView label(View page, String text) {
        for (int id : new int[]{R.id.tv_matching_answer1, R.id.tv_matching_answer2}) {
            TextView label = page.findViewById(id);
            if (label.getText().toString().equals(text)) return label;
        }
        throw new AssertionError("no label " + text);
    }

    /** Lets the time pass with the screen on a display. */
    private void idle(long millis) {
        Jobs.idle(activity.getWindow().getDecorView(), millis);
    }
}
