/*
 * Checks the grade card pager opened from home. It must start on the card of the stored level and
 * mark only that card with the top-right image. A tap on the locked third card must be ignored. A
 * tap on an open card must store that level, close the pager, relabel home and reload home's
 * books.
 */
package com.mibelix.reading.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.SPUtils;
import com.mibelix.reading.Jobs;
import com.mibelix.reading.R;
import com.mibelix.reading.adapter.MainAdapterLeft;
import com.mibelix.reading.index.fragment.ReadCircleListFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GradeListActivityTest {

    private final Screens screens = new Screens();

    @After
    public void closeScreens() {
        screens.closeAll();
    }

    @Test
    public void cardsOpenAtTheLevelAnOpenCardSetsItAndALockedOneDoesNothing() {
        Screens.agreed();
        // Level 2 is stored, and levels are one-based while pager items are zero-based. So the
        // pager must open on item 1, and only card 1 is marked.
        SPUtils.getInstance().put("book_level", 2);
        MainActivity home = screens.open(MainActivity.class, null);
        Screens.popup(home);
        home.findViewById(R.id.grade_list).performClick();
        GradeListActivity grades = screens.open(GradeListActivity.class, Screens.started(home));
        ViewPager pager = grades.findViewById(R.id.viewPager);
        View[] cards = new View[3];
        // The card fragments appear only as the looper and frames run. The wait fills the cards by
        // each fragment's INDEX argument until all three exist.
        Jobs.waitFor(() -> {
            Screens.frames();
            for (Fragment fragment : grades.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof ReadCircleListFragment) {
                    cards[fragment.getArguments().getInt("INDEX")] = fragment.getView();
                }
            }
            return cards[0] != null && cards[1] != null && cards[2] != null;
        });
        assertEquals(1, pager.getCurrentItem());
        for (int i = 0; i < 3; i++) {
            assertEquals(i == 1 ? View.VISIBLE : View.GONE, cards[i].findViewById(R.id.top_right_img).getVisibility());
        }

        // level 3 is for members only
        cards[2].performClick();
        assertFalse(grades.isFinishing());
        // The stored level is still 2 after the locked tap.
        assertEquals(2, SPUtils.getInstance().getInt("book_level"));

        cards[0].performClick();
        assertTrue(grades.isFinishing());
        // Home's label and the stored level follow the chosen card at once. The book list comes
        // later over HTTP, hence the wait for level 1's two books, the first being 101.
        assertEquals("阅读1级", ((TextView) home.findViewById(R.id.level_book)).getText().toString());
        assertEquals(1, SPUtils.getInstance().getInt("book_level"));
        MainAdapterLeft books = (MainAdapterLeft) ((RecyclerView) home.findViewById(R.id.mRecyclerView)).getAdapter();
        Jobs.waitFor(() -> books.getData().size() == 2 && books.getData().get(0).getId().equals("101"));
    }
}
