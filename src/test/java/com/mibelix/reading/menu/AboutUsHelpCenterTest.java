/*
 * Robolectric tests for the about screen and the help center. Each test builds its activity, reads
 * rows of its RecyclerView through row, checks the texts and which answers show, then taps close
 * and expects the activity to be finishing.
 */
package com.mibelix.reading.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibelix.reading.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutUsHelpCenterTest {

    /**
     * Idles the main looper first so the pending adapter and layout work runs before the lookup.
     * findViewHolderForAdapterPosition gives null for a position that has not been laid out, and
     * the chained itemView call would then throw a NullPointerException.
     */
    private static View row(RecyclerView list, int position, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void aboutUsShowsItsTextsAndCloses() {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        RecyclerView list = about.findViewById(R.id.recycle_aboutus);
        // The about list has exactly four entries, and the first one is checked by its title and
        // the start of its text.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("我们是谁", ((TextView) row(list, 0, R.id.tv_title)).getText().toString());
        assertTrue(((TextView) row(list, 0, R.id.tv_content)).getText().toString().startsWith("竹子阅读是"));
        about.findViewById(R.id.close).performClick();
        assertTrue(about.isFinishing());
    }

    /**
     * Of the six help entries, only the first starts with its answer shown.
     */
    @Test
    public void helpEntriesOpenAndCloseTheFirstStartsOpen() {
        HelpCenterActivity help = Robolectric.buildActivity(HelpCenterActivity.class).setup().get();
        RecyclerView list = help.findViewById(R.id.recycle_helpme);
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals("竹子阅读怎么收费？", ((TextView) row(list, 0, R.id.tv_title)).getText().toString());
        assertEquals(View.VISIBLE, row(list, 0, R.id.tv_content).getVisibility());
        assertEquals(View.GONE, row(list, 1, R.id.tv_content).getVisibility());

        // Opening entry 1 leaves entry 0 open, so each entry toggles on its own rather than
        // closing the others. Tapping both titles once more then closes both.
        row(list, 1, R.id.tv_title).performClick();
        assertEquals(View.VISIBLE, row(list, 1, R.id.tv_content).getVisibility());
        assertEquals(View.VISIBLE, row(list, 0, R.id.tv_content).getVisibility());
        row(list, 0, R.id.tv_title).performClick();
        row(list, 1, R.id.tv_title).performClick();
        assertEquals(View.GONE, row(list, 0, R.id.tv_content).getVisibility());
        assertEquals(View.GONE, row(list, 1, R.id.tv_content).getVisibility());
        help.findViewById(R.id.close).performClick();
        assertTrue(help.isFinishing());
    }
}
