/*
 * Checks the my-works screen of a book against the test server. With a recording and a video
 * stored for the signed-in user, it shows the nickname, the length and both works as private, and
 * starts the audio and video players with the right extras. It then switches each work between
 * public and private and opens the share dialog. For a book without works, it shows the empty
 * view, refuses to share and plays an empty list. Each status change is confirmed on screen, by
 * the chosen text's colour and background, and on the server, by the status of the matching work
 * record.
 */
package com.mibelix.reading.readbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mibelix.reading.Jobs;
import com.mibelix.reading.R;
import com.mibelix.reading.model.LoginModel;
import com.mibelix.reading.server.State;
import com.mibelix.reading.widget.ShareDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

/** My works of a book: the recording and the video from the server, played, made public or private, shared. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class MyWorkActivityTest {

    private MyWorkActivity activity;

    /**
     * Builds and sets up MyWorkActivity with only the book id extra; the screen loads its content
     * itself, so callers poll for the results.
     */
    private void open(String bookId) {
        activity = Robolectric.buildActivity(MyWorkActivity.class, new Intent().putExtra("book_id", bookId)).setup().get();
    }

    @Test
    public void showsPlaysTogglesShares() throws Exception {
        LoginModel login = Jobs.signIn("13900001321", "豆豆");
        // The 2 given here shows up both as the 2秒 length and as two entries in the audio
        // playlist.
        WorksFixtures.recording(login, 101, 2);
        WorksFixtures.video(login, 1013, "my video".getBytes(StandardCharsets.UTF_8));
        open("101");
        // The content view turns visible only once the server has answered, hence the poll.
        Jobs.waitFor(() -> activity.findViewById(R.id.v_content).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.v_empty).getVisibility());
        assertEquals("豆豆", text(R.id.tv_name));
        assertEquals("2秒", text(R.id.tv_record_length));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.v_video).getVisibility());
        // Both works start out private, with the not-public choice highlighted.
        assertSelected(R.id.tv_no_public_record, R.id.tv_public_record);
        assertSelected(R.id.tv_no_public_video, R.id.tv_public_video);

        // the recording plays as a playlist of its pages, the video in the video player
        activity.findViewById(R.id.v_play_record).performClick();
        Intent audio = shadowOf(activity).getNextStartedActivity();
        assertEquals(AudioPlayActivity.class.getName(), audio.getComponent().getClassName());
        // One playlist entry per recorded page, two from the fixture.
        assertEquals(2, audio.getStringArrayListExtra("AUDIO_LIST").size());
        assertEquals("豆豆", audio.getStringExtra("NICKNAME"));
        assertEquals(1, audio.getIntExtra("SEX", 0));
        activity.findViewById(R.id.v_play_video).performClick();
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), video.getComponent().getClassName());
        // Works are found by uid, book 101 and type; type 1 is the recording and type 2 the video,
        // as the status checks below show.
        State.Work videoWork = work(login, 2);
        // The player gets a URL ending in the server's files path plus the stored video's name.
        assertTrue(video.getStringExtra("VIDEO_URL").endsWith("/files/" + videoWork.video));

        // made public one by one; tapping the state already chosen asks nothing
        activity.findViewById(R.id.tv_public_record).performClick();
        waitSelected(R.id.tv_public_record, R.id.tv_no_public_record);
        // Status 1 is public and 0 private; making the recording public leaves the video at 0.
        assertEquals(1, work(login, 1).status);
        assertEquals(0, videoWork.status);
        // The first tap hits the state already shown, so only the second tap moves the video to 1.
        activity.findViewById(R.id.tv_no_public_video).performClick();
        activity.findViewById(R.id.tv_public_video).performClick();
        waitSelected(R.id.tv_public_video, R.id.tv_no_public_video);
        assertEquals(1, videoWork.status);
        activity.findViewById(R.id.tv_no_public_record).performClick();
        // Switching the recording back to private sets it to 0 again.
        waitSelected(R.id.tv_no_public_record, R.id.tv_public_record);
        assertEquals(0, work(login, 1).status);

        // share: the server's share, the dialog, a choice closes it (the share stand-in shares nothing)
        activity.findViewById(R.id.iv_share).performClick();
        // The dialog appears only after the server's share reply arrives, so the test waits until
        // the latest dialog is a ShareDialog.
        Jobs.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog);
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        share.findViewById(R.id.v_share_weixin).performClick();
        // Picking a share target closes the dialog.
        assertFalse(share.isShowing());
    }

    /** A book the kid has no work of: the empty view stays, and there is nothing to share. */
    @Test
    public void noWorks() throws Exception {
        Jobs.signIn("13900001322", "豆豆");
        open("102");
        // Waits until a dialog has been shown and then dismissed, which these assertions use as
        // the sign that loading has ended.
        Jobs.waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.v_empty).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.v_content).getVisibility());
        activity.findViewById(R.id.iv_share).performClick();
        // Share with no works only shows a toast; no ShareDialog is opened.
        Jobs.waitFor(() -> "还没有作品".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog() instanceof ShareDialog);
        activity.findViewById(R.id.v_play_record).performClick();
        // Play still starts the audio player, but with an empty list.
        assertEquals(0, shadowOf(activity).getNextStartedActivity().getStringArrayListExtra("AUDIO_LIST").size());
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Polls on the chosen text's colour, because the change follows a server round trip, then
     * checks both views in full.
     */
    private void waitSelected(int chosen, int other) {
        Jobs.waitFor(() -> ((TextView) activity.findViewById(chosen)).getCurrentTextColor() == ContextCompat.getColor(activity, R.color.color_FF8934));
        assertSelected(chosen, other);
    }

    /** The chosen state is orange on its highlight, the other plain. */
    private void assertSelected(int chosen, int other) {
        assertEquals(ContextCompat.getColor(activity, R.color.color_FF8934), ((TextView) activity.findViewById(chosen)).getCurrentTextColor());
        assertEquals(R.drawable.shape_work_open_bg, shadowOf(activity.findViewById(chosen).getBackground()).getCreatedFromResId());
        assertEquals(ContextCompat.getColor(activity, R.color.black_444), ((TextView) activity.findViewById(other)).getCurrentTextColor());
        // The state that is not chosen has no background at all.
        assertNull(activity.findViewById(other).getBackground());
    }

    /**
     * Scans every work under the state lock for this user's work of the given type in book 101; it
     * returns null if there is none.
     */
    private static State.Work work(LoginModel login, int type) {
        synchronized (Jobs.server().state) {
            for (State.Work work : Jobs.server().state.works.values()) {
                if (work.uid == login.getData().getUid() && work.bookId == 101 && work.type == type) return work;
            }
            return null;
        }
    }
}
