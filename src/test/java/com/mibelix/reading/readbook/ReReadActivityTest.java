/*
 * Exercises the re-read screen, where a page is listened to, recorded and scored, with the
 * record-audio permission granted. Books opens book 101 at level 2 and collects the sound sources
 * played, and Jobs polls the test server, whose State holds uploaded works and reported
 * behaviours. Reflection reaches the activity's private oral field and that object's listener, so
 * a test can feed scoring results in directly and check the rank shown and the band sound played.
 * The second test covers the guide, the permission dialog, page switching, the report sent on
 * leaving and a one-page book ended by a swipe.
 */
package com.mibelix.reading.readbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.SPUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.mibelix.reading.Jobs;
import com.mibelix.reading.R;
import com.mibelix.reading.adapter.ViewPageAdapter;
import com.mibelix.reading.model.BookModel;
import com.mibelix.reading.model.LoginModel;
import com.mibelix.reading.server.State;
import com.mibelix.reading.widget.LrcBean;
import com.tencent.taisdk.TAIOralEvaluation;
import com.tencent.taisdk.TAIOralEvaluationData;
import com.tencent.taisdk.TAIOralEvaluationListener;
import com.tencent.taisdk.TAIOralEvaluationRet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReReadActivityTest {

    @After
    public void tearDown() {
        Books.closeAll();
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static String highlighted(View page) {
        StringBuilder high = new StringBuilder();
        RecyclerView text = page.findViewById(R.id.recycleview_content);
        for (LrcBean piece : ((BaseQuickAdapter<LrcBean, ?>) text.getAdapter()).getData()) {
            if (piece.isHighLine()) high.append(piece.getLrc());
        }
        return high.toString();
    }

    /** The stored recording of a page, once uploaded. */
    private static String recording(LoginModel user, int page) {
        // Returns the given page's entry of the user's type 1 work for book 101, read under the
        // state lock; it returns null until such a work exists.
        State state = Jobs.server().state;
        synchronized (state) {
            for (State.Work work : state.works.values()) {
                if (work.uid == user.getData().getUid() && work.bookId == 101 && work.type == 1) return work.pages.get(page);
            }
        }
        return null;
    }

    /** What the scoring service reports to the screen (the stand-in can only report 0). */
    private static TAIOralEvaluationListener scoring(ReReadActivity reread) throws ReflectiveOperationException {
        // Reads the private listener field of TAIOralEvaluation, so the test can call
        // onFinalEvaluationData as if a result had arrived.
        Field listener = TAIOralEvaluation.class.getDeclaredField("listener");
        listener.setAccessible(true);
        return (TAIOralEvaluationListener) listener.get(oral(reread));
    }

    private static TAIOralEvaluation oral(ReReadActivity reread) throws ReflectiveOperationException {
        // The activity's private oral field holds the evaluation object it records with;
        // isRecording is read from it.
        Field oral = ReReadActivity.class.getDeclaredField("oral");
        oral.setAccessible(true);
        return (TAIOralEvaluation) oral.get(reread);
    }

    /** A page: listen, record (too short first), stop, the score and its sound, the result and the recording stored, listen again. */
    @Test
    public void recordsAPageThenScoresAndUploadsIt() throws Exception {
        LoginModel user = Jobs.signIn("13913120401", "小亮");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Setting this counter to 3 makes the screen skip its recording guide, as the next
        // assertions show; the second test leaves it unset and sees the guide.
        SPUtils.getInstance().put("showGuideRecordAudioTimes", 3);
        Intent intent = Books.open("101", 2);
        assertEquals(ReReadActivity.class.getName(), intent.getComponent().getClassName());
        // Capture starts before the screen does, so the dub_record clip played on entry is caught.
        List<DataSource> sounds = Books.sounds(1000);
        ReReadActivity reread = Books.start(ReReadActivity.class, intent);
        assertEquals(View.GONE, reread.findViewById(R.id.v_guide).getVisibility());
        assertTrue(sounds.contains(Books.raw(R.raw.dub_record)));

        View page = ((ViewPageAdapter) ((ViewPager) reread.findViewById(R.id.vp_reread)).getAdapter()).getItem(0).getView();
        // Listen-again plays the page's stored wav and shows the playing label until that audio
        // ends after about a second of looper time.
        page.findViewById(R.id.ll_listen_again_currentpage).performClick();
        assertEquals("播放中...", text(page, R.id.tv_readagain));
        assertTrue(sounds.contains(DataSource.toDataSource(PathUtils.getInternalAppDataPath() + "/book/101/page1.wav")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("忘记了，再听一遍", text(page, R.id.tv_readagain));
        // leaving the screen while the page plays stops it; back on the screen the page plays again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        page.findViewById(R.id.ll_listen_again_currentpage).performClick();
        Books.controller(reread).pause().resume();
        assertEquals("忘记了，再听一遍", text(page, R.id.tv_readagain));
        // A fresh tap after coming back plays the page again from the start.
        page.findViewById(R.id.ll_listen_again_currentpage).performClick();
        assertEquals("播放中...", text(page, R.id.tv_readagain));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // played again after leaving within 2 s of its end, then tapped once those 2 s are over:
        // leaving again ends all its highlighting (the earlier play's was left running)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Books.controller(reread).pause().resume();
        page.findViewById(R.id.ll_listen_again_currentpage).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        page.findViewById(R.id.ll_listen_again_currentpage).performClick();
        Books.controller(reread).pause();
        Thread.sleep(500);
        assertEquals("", highlighted(page));
        Books.controller(reread).resume();

        View record = reread.findViewById(R.id.rl_record_start);
        // The first tap starts recording and the second stops it at once; a take that short is
        // dropped rather than scored.
        record.performClick();
        assertTrue(ShadowToast.showedToast("开始录音..."));
        record.performClick();
        assertTrue(ShadowToast.showedToast("录音时间太短啦,请重新录音"));
        assertFalse(oral(reread).isRecording());   // the microphone is let go, and nothing is scored
        // The record-end controls still appear after a take that is too short.
        assertEquals(View.VISIBLE, reread.findViewById(R.id.ll_record_end).getVisibility());

        // Record-again resets the controls before the next take.
        reread.findViewById(R.id.ll_record_again).performClick();
        record.performClick();
        long started = System.currentTimeMillis();
        Jobs.waitFor(() -> System.currentTimeMillis() - started >= 2000);   // the screen times a recording by the clock
        record.performClick();
        // Stopping a take that is long enough scores it and uploads it, so the test polls until
        // page 0's recording is on the server.
        Jobs.waitFor(() -> recording(user, 0) != null);
        assertEquals("0", text(reread.getWindow().getDecorView(), R.id.tv_rank));
        assertTrue(sounds.contains(Books.raw(R.raw.dub_score_d)));
        // Exactly one type 4 behaviour is reported for the scored take, carrying the book, the
        // zero-based page and the score as a string.
        assertEquals(1, Books.reported(user, 4).size());
        State.Behavior scored = Books.reported(user, 4).get(0);
        assertEquals(101, scored.bookId);
        assertEquals(0, scored.page);
        assertEquals("0", scored.score);
        assertEquals("", highlighted(page));   // the page's highlight ended with its audio

        reread.findViewById(R.id.ll_listen_again).performClick();
        // The take is kept in the cache dir as a file whose name starts with bamboo_; exactly one
        // exists, and replay plays it by its path.
        File[] takes = reread.getCacheDir().listFiles((dir, name) -> name.startsWith("bamboo_"));
        assertEquals(1, takes.length);
        assertTrue(sounds.contains(DataSource.toDataSource(reread, Uri.parse(takes[0].getAbsolutePath()))));

        // the score as computed from what a scoring service reports, and its sound band
        double[][] results = {{95, 1}, {80, 0.9}, {60, 1}, {59.4, 1}, {10, 1}, {9.4, 1}};
        String[] shown = {"95", "79", "60", "59", "10", "9"};
        int[] bands = {R.raw.dub_score_a, R.raw.dub_score_b, R.raw.dub_score_b, R.raw.dub_score_c, R.raw.dub_score_c, R.raw.dub_score_d};
        for (int i = 0; i < results.length; i++) {
            // Cleared each round, so the check sees only the band sound of this result.
            sounds.clear();
            // A final chunk with one byte of audio is built for every row; only the two result
            // figures change.
            TAIOralEvaluationData data = new TAIOralEvaluationData();
            data.bEnd = true;
            data.audio = new byte[]{1};
            TAIOralEvaluationRet ret = new TAIOralEvaluationRet();
            ret.pronAccuracy = results[i][0];
            ret.pronCompletion = results[i][1];
            // Called directly on the activity's listener, on the test thread, in place of a real
            // result.
            scoring(reread).onFinalEvaluationData(data, ret);
            assertEquals(shown[i], text(reread.getWindow().getDecorView(), R.id.tv_rank));
            assertTrue(shown[i], sounds.contains(Books.raw(bands[i])));
        }
    }

    /** Leaving reports the page reached; a one-page book ends by swiping past its page. */
    @Test
    public void leavingReportsThePageAndAOnePageBookEndsBySwiping() throws Exception {
        LoginModel user = Jobs.signIn("13913120402", "小虎");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Intent intent = Books.open("101", 2);
        List<DataSource> sounds = Books.sounds(1000);
        ReReadActivity reread = Books.start(ReReadActivity.class, intent);
        // Without the guide counter set, the guide overlay shows.
        assertEquals(View.VISIBLE, reread.findViewById(R.id.v_guide).getVisibility());
        // the guide's record button asks for the microphone as the record button does
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        // With the permission denied, the guide's record button opens the permission-request
        // dialog and recording does not start.
        reread.findViewById(R.id.v_guide_record).performClick();
        assertEquals("录音权限申请", ((TextView) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertFalse(oral(reread).isRecording());

        // a page swiped away while it plays ends its playing
        ViewPager pager = reread.findViewById(R.id.vp_reread);
        View first = ((ViewPageAdapter) pager.getAdapter()).getItem(0).getView();
        first.findViewById(R.id.ll_listen_again_currentpage).performClick();
        // Moving to page 1 while page 0 plays ends its playing; its label is back to idle once the
        // looper runs.
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("忘记了，再听一遍", text(first, R.id.tv_readagain));
        pager.setCurrentItem(2);
        // Back from pager position 2 finishes the screen, and the type 6 report carries page 2,
        // the last one shown.
        reread.findViewById(R.id.iv_back).performClick();
        assertTrue(reread.isFinishing());
        Jobs.waitFor(() -> Books.reported(user, 6).size() == 1);
        assertEquals(2, Books.reported(user, 6).get(0).page);

        BookModel.DataBean book = (BookModel.DataBean) intent.getSerializableExtra("bookpagesdate");
        // Cutting the pages down to the first one and restarting with the same intent gives a
        // one-page book.
        book.getPages().subList(1, book.getPages().size()).clear();
        ReReadActivity onePage = Books.start(ReReadActivity.class, intent.putExtra("bookpagesdate", book));
        ViewPager onePager = onePage.findViewById(R.id.vp_reread);
        // A fake drag of 100 px to the left, past the only page, counts as swiping beyond the end
        // and opens the complete screen.
        onePager.beginFakeDrag();
        onePager.fakeDragBy(-100);
        onePager.endFakeDrag();
        Intent complete = shadowOf(onePage).getNextStartedActivity();
        assertEquals(ReadCompleteActivity.class.getName(), complete.getComponent().getClassName());
        assertEquals("read_aloud", complete.getStringExtra("FROM_PAGE"));
        assertEquals("101", complete.getStringExtra("book_id"));
        // Ending the book also sends one type 5 behaviour.
        Jobs.waitFor(() -> Books.reported(user, 5).size() == 1);
    }
}
