/*
 * Robolectric tests of the activity popup that the home screen starts once the test server
 * answers. The first test signs in, waits for home to start the popup, checks its button and image
 * size, and follows the button to a book cover. The server then records activity "1" as seen, so
 * the next home screen starts nothing. The second test covers the close button and a popup opened
 * with no data. The third drives each action type through the `ad` helper and an `AdDialog`, with
 * every screen opened through `screens` so `closeScreens` can destroy it after each test.
 */
package com.mibelix.reading.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.huhx0015.hxaudio.audio.HXMusic;
import com.mibelix.reading.Jobs;
import com.mibelix.reading.R;
import com.mibelix.reading.menu.NewVipBuyActivity;
import com.mibelix.reading.menu.WebPageActivity;
import com.mibelix.reading.model.ActModel;
import com.mibelix.reading.model.LoginModel;
import com.mibelix.reading.readbook.BookCoverActivity;
import com.mibelix.reading.utils.Constants;
import com.mibelix.reading.utils.PlayUtil;
import com.mibelix.reading.widget.AdDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainAdActivityTest {

    private final Screens screens = new Screens();

    /**
     * Runs after every test, so a screen left open by one test cannot react to events posted in
     * the next.
     */
    @After
    public void closeScreens() {
        screens.closeAll();
    }

    @Test
    public void homePopupOpensItsBookAndReportsTheClickThenHomeOnlyPlaysTheWelcome() throws Exception {
        // Consent comes first so the home screen goes straight to asking the server for the popup.
        Screens.agreed();
        LoginModel user = Jobs.signIn("13700420011", "乐乐");
        // The intent that home started is reused to build the popup, so it carries the server's
        // data rather than test data.
        MainAdActivity ad = screens.open(MainAdActivity.class, Screens.popup(screens.open(MainActivity.class, null)));
        assertEquals("去看看", ((TextView) ad.findViewById(R.id.tv_buy)).getText().toString());
        // half the screen high, as wide as the aspect ratio (0.75) says
        int height = ad.getResources().getDisplayMetrics().heightPixels / 2;
        assertEquals(height, ad.findViewById(R.id.iv_image).getLayoutParams().height);
        // With a screen 800 pixels high, the height is 400 and the width is (int) (400 * 0.75) =
        // 300; the cast drops any fraction.
        assertEquals((int) (height * 0.75), ad.findViewById(R.id.iv_image).getLayoutParams().width);
        // Running a few frames lets the popup's player start before `isPlaying` is checked.
        Screens.frames();
        assertTrue(PlayUtil.player.isPlaying());

        ad.findViewById(R.id.tv_buy).performClick();
        Intent book = Screens.started(ad);
        assertEquals(BookCoverActivity.class.getName(), book.getComponent().getClassName());
        // The book id "102" comes from the server's activity data, not from this test.
        assertEquals("102", book.getStringExtra("book_id"));
        assertTrue(ad.isFinishing());
        // The click is reported asynchronously, so the test polls the server state until activity
        // "1" is marked seen for this user.
        Jobs.waitFor(() -> seen(user));

        // the server now answers that this user saw it: the next home plays the welcome instead
        Constants.ISREAD = false;
        // `ISREAD` was just reset, so the wait below can only succeed once this new home screen
        // sets it again after its server call.
        MainActivity home = screens.open(MainActivity.class, null);
        Jobs.waitFor(() -> Constants.ISREAD);
        assertNull(Screens.started(home));
    }

    @Test
    public void closeIsReportedAndAPopupWithoutDataClosesAtOnce() throws Exception {
        Screens.agreed();
        LoginModel user = Jobs.signIn("13700420012", null);
        MainAdActivity ad = screens.open(MainAdActivity.class, Screens.popup(screens.open(MainActivity.class, null)));
        ad.findViewById(R.id.iv_close).performClick();
        assertTrue(ad.isFinishing());
        assertNull(Screens.started(ad));
        // Closing also counts as seeing the activity.
        Jobs.waitFor(() -> seen(user));

        // Without "extra_data" the popup finishes during setup itself.
        assertTrue(screens.open(MainAdActivity.class, null).isFinishing());
    }

    @Test
    public void eachActionTypeRoutesAsWritten() {
        // Type 0 only closes the popup.
        MainAdActivity ad = ad("0", "");
        assertTrue(ad.isFinishing());
        assertNull(Screens.started(ad));

        // For type 1 the action is the book id.
        ad = ad("1", "201");
        assertEquals("201", Screens.started(ad).getStringExtra("book_id"));
        assertTrue(ad.isFinishing());

        ad = ad("2", "");
        assertEquals(NewVipBuyActivity.class.getName(), Screens.started(ad).getComponent().getClassName());
        assertTrue(ad.isFinishing());

        // For type 3 the action is an audio URL. The button reads "播放中" while it plays and goes
        // back to the button text after about a second, while the popup stays open.
        ad = ad("3", "http://127.0.0.1/res/story.wav");
        Screens.frames();
        TextView button = ad.findViewById(R.id.tv_buy);
        assertTrue(HXMusic.isPlaying());
        assertEquals("播放中", button.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("去看看", button.getText().toString());
        assertFalse(ad.isFinishing());
        ad.findViewById(R.id.iv_image).performClick();   // played again, then the popup is closed
        Screens.frames();
        ad.findViewById(R.id.iv_close).performClick();
        // Destroying the screens here is what leaves `HXMusic` stopped.
        screens.closeAll();
        assertFalse(HXMusic.isPlaying());

        ad = ad("4", "http://h5/act");
        Intent page = Screens.started(ad);
        assertEquals(WebPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://h5/act", page.getStringExtra("webUrl"));
        assertTrue(ad.isFinishing());

        // Under Robolectric no WeChat client is installed, so type 5 only shows a toast and the
        // popup stays.
        ad = ad("5", "pages/gift");
        assertEquals("您没有安装微信客户端,请下载安装后重试", Screens.toast());
        assertNull(Screens.started(ad));
        assertFalse(ad.isFinishing());

        // Type 6 hands the URL to any viewer through `ACTION_VIEW` and keeps the popup open.
        ad = ad("6", "http://site/gift");
        Intent view = Screens.started(ad);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://site/gift", view.getDataString());
        assertFalse(ad.isFinishing());
        // the popup as a dialog opens its page too
        AdDialog dialog = new AdDialog(ad, data("4", "http://h5/act"));
        dialog.show();
        // Clicking the dialog's view with id 222 starts the page and dismisses the dialog.
        dialog.findViewById(222).performClick();
        assertEquals("http://h5/act", Screens.started(ad).getStringExtra("webUrl"));
        assertFalse(dialog.isShowing());
    }

    /** The popup for an activity of this type and action, its image clicked. */
    private MainAdActivity ad(String type, String action) {
        // The popup reads its `DataBean` from "extra_data`; clicking the image runs its action.
        MainAdActivity ad = screens.open(MainAdActivity.class, new Intent().putExtra("extra_data", data(type, action)));
        ad.findViewById(R.id.iv_image).performClick();
        return ad;
    }

    private static ActModel.DataBean data(String type, String action) {
        // Id "1" is the one that `seen` looks for, and "去看看" is the label the audio button returns
        // to.
        ActModel.DataBean data = new ActModel.DataBean();
        data.setId("1");
        data.setState("1");
        data.setBig_img("http://127.0.0.1/res/activity.png");
        data.setAspect_ratio("0.75");
        data.setBtn_text("去看看");
        data.setType(type);
        data.setAction(action);
        return data;
    }

    private static boolean seen(LoginModel user) {
        // The lock on the server state keeps the check from racing the server thread that writes
        // `seenActivities`.
        synchronized (Jobs.server().state) {
            return Jobs.server().state.users.get(user.getData().getUid()).seenActivities.contains("1");
        }
    }
}
