/*
 * Tests ReadCompleteActivity, the screen shown when a reading stage ends. Each case starts it
 * through the after helper, which gives it a stage name in FROM_PAGE and the book's level numbers
 * in LEVEL_TYPE_LIST. The test then checks the left and right labels and the activity that each
 * button starts. The first test follows fun reading through a confirmation dialog and the
 * microphone permission into ReReadActivity, and back to the cover. The second walks each later
 * stage either to the book's next level or to the end.
 */
package com.mibelix.reading.readbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mibelix.reading.Jobs;
import com.mibelix.reading.R;
import com.mibelix.reading.model.BookModel;
import com.mibelix.reading.utils.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReadCompleteActivityTest {

    /**
     * Calls Books.closeAll after every test, so each test works only with what it opens itself.
     */
    @After
    public void tearDown() {
        Books.closeAll();
    }

    /**
     * The cast assumes the id names a TextView; any other view type throws ClassCastException.
     */
    private static String text(ReadCompleteActivity complete, int id) {
        return ((TextView) complete.findViewById(id)).getText().toString();
    }

    /**
     * Starts the screen for book 101 at level 1. The levels go in as an ArrayList because
     * putIntegerArrayListExtra takes that type. Example: after("read_aloud", 1, 2, 5) describes a
     * book without levels 3 and 4.
     */
    private static ReadCompleteActivity after(String stage, Integer... levels) {
        return Books.start(ReadCompleteActivity.class, Books.coverIntent("101", 1).putExtra("FROM_PAGE", stage)
                .putIntegerArrayListExtra("LEVEL_TYPE_LIST", new ArrayList<>(Arrays.asList(levels))));
    }

    /** After fun reading: read again, or read aloud, the microphone asked first, with the book's pages on the device. */
    @Test
    public void afterReadingOffersReadingAgainOrReadingAloud() throws Exception {
        Jobs.signIn("13913120501", "小杰");
        Books.open("101", 1);
        List<DataSource> sounds = Books.sounds(1000);
        ReadCompleteActivity complete = after("fun_reading", 1, 2, 3, 4, 5);
        assertEquals("恭喜你读完这本书，小朋友做好准备，马上开启朗声跟读", text(complete, R.id.tv_complete));
        assertEquals("再读一遍|朗声跟读", text(complete, R.id.tv_left) + "|" + text(complete, R.id.tv_right));
        // The intro audio for the right-hand option has already played by the time the screen is
        // shown.
        assertTrue(sounds.contains(Books.raw(R.raw.dub_langshenggendu_begin)));

        // Tapping the right option opens an AlertDialog first, and only its positive button leads
        // on to the permission request.
        complete.findViewById(R.id.ll_right).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The request is not made synchronously with the click, so the test polls until
        // Robolectric records it.
        Jobs.waitFor(() -> shadowOf(complete).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = shadowOf(complete).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO), Arrays.asList(request.requestedPermissions));
        // Robolectric logs the permission request as a started activity. Popping it here makes the
        // next read return the activity launched after the grant.
        shadowOf(complete).getNextStartedActivity();   // the system's permission dialog
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Robolectric does not deliver the result itself, so the test grants the permission in the
        // shadow application and then calls the callback by hand.
        complete.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Jobs.waitFor(() -> shadowOf(complete).peekNextStartedActivity() != null);
        Intent reread = shadowOf(complete).getNextStartedActivity();
        assertEquals(ReReadActivity.class.getName(), reread.getComponent().getClassName());
        // Book 101 opens with 3 pages, and all of them travel to ReReadActivity in the
        // bookpagesdate extra.
        assertEquals(3, ((BookModel.DataBean) reread.getSerializableExtra("bookpagesdate")).getPages().size());
        assertNotNull(Constants.RECORD_STARTTIME);
        assertTrue(complete.isFinishing());

        // A fresh screen is needed because the first one has already finished.
        ReadCompleteActivity again = after("fun_reading", 1, 2, 3, 4, 5);
        again.findViewById(R.id.ll_left).performClick();
        Intent cover = shadowOf(again).getNextStartedActivity();
        assertEquals(BookCoverActivity.class.getName(), cover.getComponent().getClassName());
        assertEquals("101", cover.getStringExtra("book_id"));
        assertTrue(again.isFinishing());
    }

    /** Each stage leads to the book's next level when the book has it, otherwise to the end: back to the shelf or my works. */
    @Test
    public void eachStageLeadsToTheNextLevelOfTheBook() {
        // Each row holds the screen after a stage, the expected right label and the expected
        // target. Example: read_aloud with levels 1, 2, 5 has no level 3, so the right button
        // reads 我的作品 and opens MyWorkActivity.
        Object[][] cases = {
                {after("read_aloud", 1, 2, 3, 4, 5), "脑力闯关", MentalPassActivity.class},
                {after("read_aloud", 1, 2, 5), "我的作品", MyWorkActivity.class},
                {after("mental_pass", 1, 2, 3, 4, 5), "组织表达", ExpressionActivity.class},
                {after("mental_pass", 1, 2, 3, 5), "我的作品", MyWorkActivity.class},
                {after("expression", 1, 2, 3, 4, 5), "我的作品", MyWorkActivity.class}};
        for (Object[] c : cases) {
            ReadCompleteActivity complete = (ReadCompleteActivity) c[0];
            String next = (String) c[1];
            assertEquals(next, text(complete, R.id.tv_right));
            // The left button shows only when the right one leads to my works; on every other row
            // it is GONE.
            assertEquals(next.equals("我的作品") ? View.VISIBLE : View.GONE, complete.findViewById(R.id.ll_left).getVisibility());
            complete.findViewById(R.id.ll_right).performClick();
            Intent started = shadowOf(complete).getNextStartedActivity();
            assertEquals(((Class<?>) c[2]).getName(), started.getComponent().getClassName());
            assertEquals("101", started.getStringExtra("book_id"));
            assertTrue(complete.isFinishing());
        }
        ReadCompleteActivity end = after("expression", 1, 2, 3, 4, 5);
        assertEquals("回到书架", text(end, R.id.tv_left));
        end.findViewById(R.id.ll_left).performClick();
        // Going back to the shelf only finishes the screen, so no activity is recorded as started.
        assertNull(shadowOf(end).getNextStartedActivity());
        assertTrue(end.isFinishing());
    }
}
