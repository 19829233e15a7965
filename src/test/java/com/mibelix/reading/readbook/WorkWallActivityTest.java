/*
 * Seeds the test server with works from several kids and checks one book's work wall as seen by a
 * third kid. Works are created through WorksFixtures, and only the kid who published should
 * appear. The audio tab's item should open AudioPlayActivity with the page recordings. After
 * switching to the video tab, which is detected by the adapter's type, the item should open
 * VideoPlayActivity with a files/ address. A second test opens a book without works and waits for
 * the loading dialog to close before checking the empty view.
 */
package com.mibelix.reading.readbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibelix.reading.Jobs;
import com.mibelix.reading.R;
import com.mibelix.reading.model.LoginModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;

/** The work wall of a book: other children's public recordings and videos, each opening its player. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class WorkWallActivityTest {

    private WorkWallActivity activity;

    private void open(String bookId) {
        // Builds and resumes the activity with the book id as a string extra, replacing any
        // earlier instance held in the field.
        activity = Robolectric.buildActivity(WorkWallActivity.class, new Intent().putExtra("book_id", bookId)).setup().get();
    }

    @Test
    public void showsOthersPublicWorks() throws Exception {
        LoginModel other = Jobs.signIn("13900001331", "小树");
        // Two one-second page recordings make a two-second audio work. The item shows this as its
        // length and hands it on as two list entries.
        WorksFixtures.recording(other, 102, 2);
        WorksFixtures.video(other, 1023, "a video of 小树".getBytes(StandardCharsets.UTF_8));
        WorksFixtures.publish(other, 102);
        LoginModel hidden = Jobs.signIn("13900001332", "小草");
        WorksFixtures.recording(hidden, 102, 1);     // not public: not on the wall
        // The wall is opened after this third sign-in, which creates no works of its own.
        Jobs.signIn("13900001333", "小花");

        open("102");
        View item = item("小树");
        assertEquals("2秒", ((TextView) item.findViewById(R.id.tv_record_length)).getText().toString());
        // item waits only until the list has some child. This check therefore relies on the other
        // kid's row having appeared already, which the line above ensured.
        assertEquals(null, item("小草"));
        item.performClick();
        Intent audio = shadowOf(activity).getNextStartedActivity();
        assertEquals(AudioPlayActivity.class.getName(), audio.getComponent().getClassName());
        assertEquals("小树", audio.getStringExtra("NICKNAME"));
        assertEquals(2, audio.getStringArrayListExtra("AUDIO_LIST").size());

        activity.findViewById(R.id.v_tab_right).performClick();
        // Switching tabs swaps the RecyclerView's adapter, so the test waits for the video adapter
        // before searching. Otherwise it could click the audio row that is still shown.
        Jobs.waitFor(() -> adapterOf() instanceof com.mibelix.reading.adapter.WorkWallVideoAdapter);
        item("小树").performClick();
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), video.getComponent().getClassName());
        assertTrue(video.getStringExtra("VIDEO_URL").startsWith(Jobs.server().baseUrl().replace("v1/", "files/")));
    }

    /** A book without public works: the empty view. */
    @Test
    public void emptyWall() throws Exception {
        Jobs.signIn("13900001334", "小花");
        open("302");
        // The loading dialog closing marks the end of the request. Checking the empty view earlier
        // could see the screen's initial state instead.
        Jobs.waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.v_empty).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.recycleview).getVisibility());
    }

    private RecyclerView.Adapter<?> adapterOf() {
        return ((RecyclerView) activity.findViewById(R.id.recycleview)).getAdapter();
    }

    /** The shown item of the kid, once the list is there; null if the list has none. */
    private View item(String name) {
        RecyclerView list = activity.findViewById(R.id.recycleview);
        // Waits only until at least one row is laid out. Rows not yet bound, or scrolled out of
        // view, are not searched and give null.
        Jobs.waitFor(() -> list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (name.equals(((TextView) child.findViewById(R.id.tv_name)).getText().toString())) return child;
        }
        return null;
    }
}
