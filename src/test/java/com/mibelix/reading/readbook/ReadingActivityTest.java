/*
 * Tests ReadingActivity, the paged reader that plays each page's audio and highlights the text
 * piece being read. The helpers reach through the ViewPager's ViewPageAdapter to a page's fragment
 * view, its RecyclerView of LrcBean pieces and its page number. play advances the main looper's
 * clock, and that drives audio timing, highlighting and auto-paging. The tests cover auto-reading
 * through to ReadCompleteActivity with a reported behavior, a page replayed after pause and
 * resume, pinyin corrections, and leaving early, a one-page book and a screen opened without a
 * book.
 */
package com.mibelix.reading.readbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
import com.mibelix.reading.utils.Constants;
import com.mibelix.reading.widget.LrcBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReadingActivityTest {

    @After
    public void tearDown() {
        Books.closeAll();
    }

    /**
     * Takes the page's view from the fragment at that index in the pager's adapter.
     */
    private static View page(ReadingActivity reading, int page) {
        ViewPageAdapter pages = (ViewPageAdapter) ((ViewPager) reading.findViewById(R.id.vp_reading)).getAdapter();
        return pages.getItem(page).getView();
    }

    private static RecyclerView text(ReadingActivity reading, int page) {
        return page(reading, page).findViewById(R.id.recycleview_content);
    }

    private static String pageNumber(ReadingActivity reading, int page) {
        return ((TextView) page(reading, page).findViewById(R.id.tv_page_num)).getText().toString();
    }

    /**
     * The cast is unchecked because the holder type is not known here. Callers keep the returned
     * list and poll it while playback runs, so they rely on it being the adapter's own list.
     */
    @SuppressWarnings("unchecked")
    private static List<LrcBean> pieces(ReadingActivity reading, int page) {
        return ((BaseQuickAdapter<LrcBean, ?>) text(reading, page).getAdapter()).getData();
    }

    /**
     * Joins the text of every highlighted piece in list order; the result is empty when nothing is
     * highlighted. Example: if only 猫 is flagged, the result is "猫".
     */
    private static String highlighted(List<LrcBean> pieces) {
        StringBuilder high = new StringBuilder();
        for (LrcBean piece : pieces) {
            if (piece.isHighLine()) high.append(piece.getLrc());
        }
        return high.toString();
    }

    /**
     * Moves the main looper's clock forward by millis and runs every task that falls due in that
     * span.
     */
    private static void play(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Each page's audio with the piece being read highlighted, auto-paging to the end, then the reading reported. */
    @Test
    public void readsEachPageAloudAndTurnsToTheEnd() throws Exception {
        LoginModel user = Jobs.signIn("13913120301", "小兰");
        // Set before the activity starts, so the reader sees auto-page on from its first page.
        SPUtils.getInstance().put("isAutoPage", true);
        Intent intent = Books.open("101", 1);
        List<DataSource> sounds = Books.sounds(3000);
        ReadingActivity reading = Books.start(ReadingActivity.class, intent);
        ViewPager pager = reading.findViewById(R.id.vp_reading);
        // Each page's audio is expected as pageN.wav under book/101 in the app's internal data
        // folder.
        String folder = PathUtils.getInternalAppDataPath() + "/book/101/";
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("1", pageNumber(reading, 0));
        assertTrue(sounds.contains(DataSource.toDataSource(folder + "page1.wav")));

        // the LRC pieces are 400 ms apart; the one whose [start, end) holds the position is highlighted
        List<LrcBean> page = pieces(reading, 0);
        // Trace: at 200 ms the first piece's [0, 400) holds the position, and at 600 ms the second
        // piece's [400, 800) does.
        play(200);
        Jobs.waitFor(() -> highlighted(page).equals("小"));
        play(400);
        Jobs.waitFor(() -> highlighted(page).equals("猫"));
        // The highlighted second row also recolors its hanzi TextView to colorAccent.
        Jobs.waitFor(() -> ((TextView) text(reading, 0).getChildAt(1).findViewById(R.id.tv_hanzi)).getCurrentTextColor()
                == reading.getColor(R.color.colorAccent));
        // 600 + 1600 = 2200 ms puts the position in the last piece, and 2600 ms is past every
        // piece.
        play(1600);
        Jobs.waitFor(() -> highlighted(page).equals("。"));
        play(400);
        Jobs.waitFor(() -> highlighted(page).isEmpty());

        // 2600 + 1500 = 4100 ms, which is past the turn at 3000 + 1000 ms, so index 1 is showing.
        play(1500);   // the page ends at 3000 ms and turns 1000 ms later
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2", pageNumber(reading, 1));
        assertTrue(sounds.contains(DataSource.toDataSource(folder + "page2.wav")));
        // 4000 ms more reaches the last page, and 3500 ms more ends it, which starts
        // ReadCompleteActivity.
        play(4000);
        assertEquals(2, pager.getCurrentItem());
        play(3500);
        Intent complete = shadowOf(reading).getNextStartedActivity();
        assertEquals(ReadCompleteActivity.class.getName(), complete.getComponent().getClassName());
        assertEquals("fun_reading", complete.getStringExtra("FROM_PAGE"));
        assertEquals("101", complete.getStringExtra("book_id"));
        // The report arrives later than the screen change, so the test polls for exactly one
        // entry.
        Jobs.waitFor(() -> Books.reported(user, 3).size() == 1);
        State.Behavior read = Books.reported(user, 3).get(0);
        assertEquals(101, read.bookId);
        // The begin time is the one held in Constants.READING_STARTTIME, and the end time is never
        // earlier than it.
        assertEquals(Constants.READING_STARTTIME, read.beginTime);
        assertTrue(read.endTime.compareTo(read.beginTime) >= 0);
    }

    /** A page played again after the screen was left stops its earlier highlighting, which then followed the next page's audio. */
    @Test
    public void aPagePlayedAgainAfterLeavingHighlightsOnlyItsOwnAudio() throws Exception {
        Jobs.signIn("13913120304", "小青");
        Intent intent = Books.open("101", 1);
        Books.sounds(3000);
        ReadingActivity reading = Books.start(ReadingActivity.class, intent);
        // Pausing and resuming the activity stands for leaving the screen and coming back.
        Books.controller(reading).pause().resume();
        page(reading, 0).findViewById(R.id.rl_readingbook).performClick();
        // 3100 ms runs past the page's audio; then page index 1 plays for 1000 ms.
        play(3100);
        ((ViewPager) reading.findViewById(R.id.vp_reading)).setCurrentItem(1);
        play(1000);
        // The real-time sleep gives any work off the main looper time to run before page 0 is
        // checked for highlighting.
        Thread.sleep(500);
        assertEquals("", highlighted(pieces(reading, 0)));
    }

    /** Machine pinyin, corrected by the cached table, then by the page's own fix for the n-th occurrence of a word. */
    @Test
    public void pinyinIsCorrectedByTheTableThenByThePage() throws Exception {
        Jobs.signIn("13913120302", "小文");
        // The cached table maps 水 to shuǐ and 長 to zhǎng, and it overrides the machine pinyin.
        SPUtils.getInstance().put("PINYIN", "{\"pinyins\":[{\"hanzi\":\"水\",\"pinyin\":\"shuǐ\"},{\"hanzi\":\"长\",\"pinyin\":\"zhǎng\"}]}");
        Intent intent = Books.open("101", 1);
        BookModel.DataBean book = (BookModel.DataBean) intent.getSerializableExtra("bookpagesdate");
        book.getPages().get(1).getPinyin().remove(0);   // keeps the fix of the second 长 only
        ReadingActivity reading = Books.start(ReadingActivity.class, intent.putExtra("bookpagesdate", book));

        StringBuilder pinyin = new StringBuilder();
        for (LrcBean piece : pieces(reading, 1)) {
            pinyin.append(piece.getLrc()).append(piece.getPinyin()).append(' ');
        }
        // Trace: the table gives zhǎng to both 长, the page's remaining fix turns the second into
        // cháng, and 。 has empty pinyin, so it prints with nothing after it.
        assertEquals("河hé 水shuǐ 长zhǎng 长cháng 的de 。 ", pinyin.toString());
    }

    /** Leaving reports the page reached; a one-page book ends by swiping past its page. */
    @Test
    public void leavingReportsThePageAndAOnePageBookEndsBySwiping() throws Exception {
        LoginModel user = Jobs.signIn("13913120303", "小武");
        Intent intent = Books.open("101", 1);
        ReadingActivity reading = Books.start(ReadingActivity.class, intent);
        ((ViewPager) reading.findViewById(R.id.vp_reading)).setCurrentItem(1);
        reading.findViewById(R.id.iv_back).performClick();
        assertTrue(reading.isFinishing());
        Jobs.waitFor(() -> Books.reported(user, 2).size() == 1);
        assertEquals(1, Books.reported(user, 2).get(0).page);

        BookModel.DataBean book = (BookModel.DataBean) intent.getSerializableExtra("bookpagesdate");
        // Leaves the book with only its first page.
        book.getPages().subList(1, book.getPages().size()).clear();
        ReadingActivity onePage = Books.start(ReadingActivity.class, intent.putExtra("bookpagesdate", book));
        ViewPager pager = onePage.findViewById(R.id.vp_reading);
        // Dragging 100 px left past the only page counts as finishing the book.
        pager.beginFakeDrag();
        pager.fakeDragBy(-100);
        pager.endFakeDrag();
        Intent complete = shadowOf(onePage).getNextStartedActivity();
        assertEquals(ReadCompleteActivity.class.getName(), complete.getComponent().getClassName());
        Jobs.waitFor(() -> Books.reported(user, 3).size() == 1);

        // opened without a book: back just leaves
        ReadingActivity noBook = Books.start(ReadingActivity.class, new Intent());
        noBook.findViewById(R.id.iv_back).performClick();
        assertTrue(noBook.isFinishing());
    }
}
