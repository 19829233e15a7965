/*
 * Checks the feedback screen against the test server. Sending with no text shows the failure
 * toast, keeps the screen open and stores nothing for the user. Sending a typed message closes the
 * screen, shows the success toast and leaves exactly that message in the server's feedback list.
 * The stored feedback is read under the state's lock and filtered by uid.
 */
package com.mibelix.reading.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.mibelix.reading.Jobs;
import com.mibelix.reading.R;
import com.mibelix.reading.model.LoginModel;
import com.mibelix.reading.server.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    /**
     * Copies this user's messages in the server's order while holding the lock, so the assertions
     * can run after the lock is released.
     */
    private static List<String> feedbacks(int uid) {
        List<String> list = new ArrayList<>();
        State state = Jobs.server().state;
        synchronized (state) {
            for (State.Feedback feedback : state.feedbacks) {
                if (feedback.uid == uid) list.add(feedback.msg);
            }
        }
        return list;
    }

    @Test
    public void feedbackIsSentAndStoredEmptyIsRefused() throws Exception {
        LoginModel login = Jobs.signIn("13900001401", "小丽");
        int uid = login.getData().getUid();

        // Each case gets its own activity because the successful send finishes the one it runs in.
        FeedbackActivity empty = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        empty.findViewById(R.id.v_send).performClick();
        Jobs.waitFor(() -> "提交失败".equals(MenuJobs.toast()));
        assertFalse(empty.isFinishing());
        // An empty list here proves the refused send never reached the server.
        assertEquals(0, feedbacks(uid).size());

        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_feedback)).setText("希望多一些恐龙的绘本");
        activity.findViewById(R.id.v_send).performClick();
        Jobs.waitFor(activity::isFinishing);
        assertEquals("提交成功", MenuJobs.toast());
        assertEquals("[希望多一些恐龙的绘本]", feedbacks(uid).toString());
    }
}
