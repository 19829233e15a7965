/*
 * Robolectric test of the children's works screen against the test server from Jobs. makeWorks
 * uploads one page recording and one video answer through MenuJobs for a signed-in user. A single
 * test then drives the list through its filter popup, the public/private toggle, sharing, the
 * players and deletion. Each step is checked both on the shown rows and in the server's
 * State.works for that user.
 */
package com.mibelix.reading.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mibelix.reading.Jobs;
import com.mibelix.reading.R;
import com.mibelix.reading.model.LoginModel;
import com.mibelix.reading.readbook.AudioPlayActivity;
import com.mibelix.reading.readbook.VideoPlayActivity;
import com.mibelix.reading.server.State;
import com.mibelix.reading.widget.ShareDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChildrenAudioVideoActivityTest {

    /**
     * Takes the "data" object out of a JSON reply; it throws if the reply is not an object holding
     * that key.
     */
    private static JsonObject data(String answer) {
        return JsonParser.parseString(answer).getAsJsonObject().getAsJsonObject("data");
    }

    /** A recording of a page and a video answer of book 101, as the reading screens upload them. */
    private static void makeWorks(LoginModel login) throws IOException {
        // Adds a type-4 behavior for book 101, page 0, and keeps the id the server returns. That
        // id ties the audio upload below to this behavior through behavior_id.
        int behavior = data(MenuJobs.post(login, "behavior/add_behavior", "type", "4", "book_id", "101", "page", "0"))
                .get("id").getAsInt();
        MenuJobs.upload(login, Jobs.server().baseUrl() + "behavior/upload_audio", new byte[]{1, 2, 3, 4},
                "behavior_id", String.valueOf(behavior));
        // The video takes three steps. This request returns uploadAddress, uploadAuth and videoId,
        // and its file_size of 4 matches the four bytes sent next. The bytes go to that address
        // with the auth, and the success call with the videoId links the video to question 1013.
        JsonObject video = data(MenuJobs.post(login, "behavior/upload_question_video", "question_id", "1013",
                "video_type", "mp4", "file_size", "4"));
        MenuJobs.upload(login, video.get("uploadAddress").getAsString(), new byte[]{0, 0, 0, 1},
                "auth", video.get("uploadAuth").getAsString());
        MenuJobs.post(login, "behavior/upload_video_success", "video_id", video.get("videoId").getAsString(),
                "question_id", "1013");
    }

    /**
     * Copies this user's works into a new list while holding the state's lock, as the other
     * readers of the server state do. The list's order follows the map's value order.
     */
    private static List<State.Work> works(int uid) {
        State state = Jobs.server().state;
        synchronized (state) {
            List<State.Work> works = new ArrayList<>();
            for (State.Work work : state.works.values()) {
                if (work.uid == uid) works.add(work);
            }
            return works;
        }
    }

    /**
     * Idles the main looper before the lookup, for the same reason as the row helper in the about
     * test: an unlaid position has no view holder.
     */
    private static View item(RecyclerView list, int position, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) item(list, position, id)).getText().toString();
    }

    /**
     * Taps each option in the order given on the same popup, which stays in use across calls until
     * the test dismisses it.
     */
    private static void filter(PopupWindow popup, int... options) {
        for (int option : options) {
            popup.getContentView().findViewById(option).performClick();
        }
    }

    @Test
    public void worksListFilterOpenCloseShareDeleteAndPlay() throws Exception {
        LoginModel login = Jobs.signIn("13900001901", "小树");
        int uid = login.getData().getUid();
        makeWorks(login);
        ChildrenAudioVideoActivity activity = Robolectric.buildActivity(ChildrenAudioVideoActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycle_audio_video);
        // The list loads asynchronously, so the test waits for both rows instead of asserting at
        // once.
        Jobs.waitFor(() -> list.getChildCount() == 2);
        // newest first: the video, then the recording, both not public
        assertEquals("视频表达", text(list, 0, R.id.tv_work_desc));
        assertEquals("小猫钓鱼", text(list, 1, R.id.tv_work_name));
        assertEquals("未公开", text(list, 1, R.id.tv_state));

        // the filter popup: recordings only, then public ones only (none), then all again
        activity.findViewById(R.id.iv_more).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Filter counts: two works, then one for recordings only, then none once public-only is
        // added, because both works are private. Choosing all types and all states brings back
        // two.
        filter(popup, R.id.tv_audio_type);
        Jobs.waitFor(() -> list.getChildCount() == 1);
        // The recording row hides its description, unlike the video row.
        assertEquals(View.GONE, item(list, 0, R.id.tv_work_desc).getVisibility());
        filter(popup, R.id.tv_open_state);
        Jobs.waitFor(() -> list.getChildCount() == 0);
        filter(popup, R.id.tv_all_type, R.id.tv_all_state);
        Jobs.waitFor(() -> list.getChildCount() == 2);
        popup.dismiss();

        // opening the recording asks first; closing it does not
        item(list, 1, R.id.tv_state).performClick();
        // Confirming the dialog makes the recording public. The server records status 1 and the
        // row shows "审核中" until a later change.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        Jobs.waitFor(() -> text(list, 1, R.id.tv_state).equals("审核中"));
        assertEquals(1, works(uid).get(0).status);
        // Making it private again takes no dialog and sets the server status back to 0.
        item(list, 1, R.id.iv_edit).performClick();
        Jobs.waitFor(() -> text(list, 1, R.id.tv_state).equals("未公开"));
        assertEquals(0, works(uid).get(0).status);

        // share: the stand-in shares nothing, the dialog closes
        item(list, 0, R.id.iv_share).performClick();
        // The share dialog may appear after the tap, so the test waits until the latest dialog is
        // a ShareDialog.
        Jobs.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog);
        Dialog share = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.v_share_weixin).performClick();
        assertFalse(share.isShowing());

        // a work opens its player
        item(list, 1, R.id.iv_play).performClick();
        // peek only checks that a start is pending; getNext then takes it off, so the next check
        // sees only later starts.
        Jobs.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent audio = shadowOf(activity).getNextStartedActivity();
        assertEquals(AudioPlayActivity.class.getName(), audio.getComponent().getClassName());
        assertEquals("小树", audio.getStringExtra("NICKNAME"));
        assertEquals(1, audio.getStringArrayListExtra("AUDIO_LIST").size());
        item(list, 0, R.id.iv_play).performClick();
        Jobs.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), video.getComponent().getClassName());
        assertTrue(video.getStringExtra("VIDEO_URL"), video.getStringExtra("VIDEO_URL").endsWith(".mp4"));

        // a second list, shown while the video is still there
        ChildrenAudioVideoActivity before = Robolectric.buildActivity(ChildrenAudioVideoActivity.class).setup().get();
        // This second list is loaded before the delete, so it still holds a row for the video
        // after the server has removed it.
        RecyclerView old = before.findViewById(R.id.recycle_audio_video);
        Jobs.waitFor(() -> old.getChildCount() == 2);

        // delete asks first: cancelled, nothing goes; confirmed, the video goes
        item(list, 0, R.id.iv_del).performClick();
        // Cancelling the delete dialog leaves both works on the server.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        assertEquals(2, works(uid).size());
        item(list, 0, R.id.iv_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        // After the confirmed delete, the row count drops to one, a "删除成功" toast shows, and only
        // the type-1 work (the recording) is left on the server.
        Jobs.waitFor(() -> list.getChildCount() == 1);
        assertEquals("删除成功", MenuJobs.toast());
        assertEquals(1, works(uid).size());
        assertEquals(1, works(uid).get(0).type);
        // the deleted video played from the older list opens nothing; its recording still plays
        item(old, 0, R.id.iv_play).performClick();
        item(old, 1, R.id.iv_play).performClick();
        Jobs.waitFor(() -> shadowOf(before).peekNextStartedActivity() != null);
        assertEquals(AudioPlayActivity.class.getName(), shadowOf(before).getNextStartedActivity().getComponent().getClassName());

        // The back button finishes the works screen.
        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
