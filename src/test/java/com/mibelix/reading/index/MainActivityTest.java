/*
 * Drives MainActivity against the backend replacement. It covers level book paging with the
 * next-grade footer, header ads routed by type, and buttons that ask for login and then open the
 * asked page. It also covers finished-book marks for a signed-in user, the privacy dialog with
 * push start and device binding, the offline retry view, and exiting with two back presses. The
 * screens field opens activities, and closeAll runs after each test. The helpers at the bottom
 * call Screens.frames() before reading the list or the banner, so their rows and pages are there
 * to read.
 */
package com.mibelix.reading.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.SPUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.huhx0015.hxaudio.audio.HXMusic;
import com.mibelix.reading.Jobs;
import com.mibelix.reading.R;
import com.mibelix.reading.adapter.MainAdapterLeft;
import com.mibelix.reading.eventbus.MessageEvent;
import com.mibelix.reading.login.LoginActivity;
import com.mibelix.reading.menu.ParentCenterActivity;
import com.mibelix.reading.menu.ParentsValidationActivity;
import com.mibelix.reading.menu.UserInfoActivity;
import com.mibelix.reading.menu.WebPageActivity;
import com.mibelix.reading.model.BookBean;
import com.mibelix.reading.model.LoginModel;
import com.mibelix.reading.readbook.BookCoverActivity;
import com.mibelix.reading.readbook.ReadingLevelActivity;
import com.mibelix.reading.server.State;
import com.mibelix.reading.utils.Constants;
import com.mibelix.reading.utils.SPUserUtils;
import com.umeng.message.PushAgent;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Screens screens = new Screens();

    @After
    public void closeScreens() {
        screens.closeAll();
    }

    @Test
    public void levelBooksPageByPageThenTheNextGradeFooterMovesUp() {
        Screens.agreed();
        MainActivity home = screens.open(MainActivity.class, null);
        RecyclerView list = home.findViewById(R.id.mRecyclerView);
        MainAdapterLeft adapter = (MainAdapterLeft) list.getAdapter();
        // header, the two books of level 1 and, after the last page, the next-grade footer
        Jobs.waitFor(() -> ids(adapter).equals(Arrays.asList("101", "102")) && adapter.getItemCount() == 4);
        // With no stored level the home starts at level 1, and with nobody signed in the name
        // label shows the signed-out text.
        assertEquals("阅读1级", text(home, R.id.level_book));
        assertEquals("未登录", text(home, R.id.name));

        // Each pass taps the footer, then expects ids level+"01" and level+"02" (for example 201
        // and 202 at level 2), with the stored book_level following.
        for (int level = 2; level <= 3; level++) {
            nextGrade(list).performClick();
            String first = level + "01";
            // its one page is the last: the footer comes with it, no page past it is asked for
            Jobs.waitFor(() -> ids(adapter).equals(Arrays.asList(first, first.replace("01", "02"))) && adapter.getItemCount() == 4);
            assertEquals("阅读" + level + "级", text(home, R.id.level_book));
            assertEquals(level, SPUtils.getInstance().getInt("book_level"));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700)); // the app scrolls back to the start
        }
        // level 3 is the last: its footer only tells so
        nextGrade(list).performClick();
        assertEquals("更多绘本，敬请期待。", Screens.toast());
        // The label stays at level 3, so the last footer does not change the level.
        assertEquals("阅读3级", text(home, R.id.level_book));
    }

    @Test
    public void headerAdsRouteByType() {
        Screens.agreed();
        MainActivity home = screens.open(MainActivity.class, null);
        Screens.popup(home);
        ViewGroup banner = home.findViewById(R.id.left_banner);
        // The two pages come from the backend's home_ad data.
        Jobs.waitFor(() -> pages(banner).getChildCount() == 2);
        pages(banner).getChildAt(0).performClick();
        // The first ad opens book 101. The second, with nobody signed in, goes to login and
        // records vipbuy as the page to return to.
        assertEquals("101", Screens.started(home).getStringExtra("book_id"));
        pages(banner).getChildAt(1).performClick();
        assertEquals(LoginActivity.class.getName(), Screens.started(home).getComponent().getClassName());
        assertEquals("vipbuy", com.mibelix.reading.utils.AppUtils.getLoginGoPage());
        home.findViewById(R.id.left_img3).performClick();
        Intent cover = Screens.started(home);
        assertEquals(BookCoverActivity.class.getName(), cover.getComponent().getClassName());
        assertEquals("201", cover.getStringExtra("book_id"));
        // a minute long: the frames that run meanwhile (banner, list) may move the clock by seconds
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        home.findViewById(R.id.left_img2).performClick();
        Screens.frames();
        // The left_img2 tap must start playback that HXMusic reports once a frame has run.
        assertTrue(HXMusic.isPlaying());

        // The shared backend state is changed only for the second home. The original home_ad is
        // put back in finally, so later tests see the usual ads even if an assertion fails.
        State state = Jobs.server().state;
        JsonElement seed = state.data.get("home_ad");
        // The new ads cover types 4 to 7. As the assertions below check, 4 opens a landscape web
        // page, 5 only toasts, 6 opens the URL through ACTION_VIEW, and 7 opens a portrait web
        // page.
        state.data.add("home_ad", JsonParser.parseString("{\"first\":[{\"img\":\"a.png\",\"type\":\"4\",\"action\":\"http://h5/land\"},"
                + "{\"img\":\"b.png\",\"type\":\"5\",\"action\":\"pages/a\"}],\"second\":{\"img\":\"c.png\",\"type\":\"6\","
                + "\"action\":\"http://site/x\"},\"third\":{\"img\":\"d.png\",\"type\":\"7\",\"action\":\"http://h5/port\"}}"));
        try {
            // A new home is opened so that the changed home_ad is what it shows.
            MainActivity other = screens.open(MainActivity.class, null);
            Screens.popup(other);
            ViewGroup otherBanner = other.findViewById(R.id.left_banner);
            Jobs.waitFor(() -> pages(otherBanner).getChildCount() == 2);
            pages(otherBanner).getChildAt(0).performClick();
            Intent land = Screens.started(other);
            assertEquals(WebPageActivity.class.getName(), land.getComponent().getClassName());
            assertEquals("http://h5/land", land.getStringExtra("webUrl"));
            assertEquals("horizontal", land.getStringExtra("screenOrientation"));
            pages(otherBanner).getChildAt(1).performClick();
            assertEquals("您没有安装微信客户端,请下载安装后重试", Screens.toast());
            // The type 5 ad starts no screen; it only shows the toast.
            assertNull(Screens.started(other));
            other.findViewById(R.id.left_img2).performClick();
            Intent view = Screens.started(other);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("http://site/x", view.getDataString());
            other.findViewById(R.id.left_img3).performClick();
            Intent portrait = Screens.started(other);
            assertEquals("http://h5/port", portrait.getStringExtra("webUrl"));
            assertEquals("vertical", portrait.getStringExtra("screenOrientation"));
        } finally {
            state.data.add("home_ad", seed);
        }
    }

    @Test
    public void buttonsAskForLoginFirstAndReturnToTheAskedPage() throws Exception {
        Screens.agreed();
        MainActivity home = screens.open(MainActivity.class, null);
        Screens.popup(home);
        // Three parallel arrays hold, per index, the button, the page name it records before
        // login, and the screen opened after login.
        int[] buttons = {R.id.ll_my_bookrack, R.id.ll_praentcenter, R.id.user_msg};
        String[] pages = {"bookrack", "center", "userinfo"};
        Class<?>[] after = {MyBookrackActivity.class, ParentCenterActivity.class, UserInfoActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            assertEquals(LoginActivity.class.getName(), Screens.started(home).getComponent().getClassName());
            assertEquals(pages[i], com.mibelix.reading.utils.AppUtils.getLoginGoPage());
            // what LoginActivity leaves and posts once the user is in
            Jobs.signIn("13700420001", i == 0 ? "小满" : null);
            // Posting the recorded page name as a MessageEvent makes home open that page.
            EventBus.getDefault().post(new MessageEvent(com.mibelix.reading.utils.AppUtils.getLoginGoPage()));
            assertEquals(after[i].getName(), Screens.started(home).getComponent().getClassName());
            // Only the login flag is cleared, so the next pass again asks for login. The kid
            // created in the first pass still names the home after the loop.
            SPUserUtils config = SPUserUtils.sharedInstance();
            config.setLogin(false);
            config.savePreferences();
        }
        assertEquals("小满", text(home, R.id.name));

        // Once signed in, the bookrack opens directly. Parent center goes through
        // ParentsValidationActivity with JUMPTO 0, and user info passes JUMPTO 2.
        Jobs.signIn("13700420001", null);
        home.findViewById(R.id.ll_my_bookrack).performClick();
        assertEquals(MyBookrackActivity.class.getName(), Screens.started(home).getComponent().getClassName());
        home.findViewById(R.id.ll_praentcenter).performClick();
        Intent check = Screens.started(home);
        assertEquals(ParentsValidationActivity.class.getName(), check.getComponent().getClassName());
        assertEquals(0, check.getIntExtra("JUMPTO", 0));
        home.findViewById(R.id.user_msg).performClick();
        assertEquals(2, Screens.started(home).getIntExtra("JUMPTO", 0));
        home.findViewById(R.id.grade_list).performClick();
        Intent grades = Screens.started(home);
        assertEquals(GradeListActivity.class.getName(), grades.getComponent().getClassName());
        // The grade list receives the current level, 1, as the int extra bean.
        assertEquals(1, grades.getIntExtra("bean", 0));
    }

    @Test
    public void signedInHomeMarksFinishedBooksAndOpensABook() throws Exception {
        Screens.agreed();
        LoginModel user = Jobs.signIn("13700420002", "阿福");
        // Book 101 is reported with 3 and book 102 with 5. The row checks below expect 101 to show
        // img_icon_look and 102 to show icon_sound_recording_look.
        Screens.report(user, "101", 3);
        Screens.report(user, "102", 5);
        MainActivity home = screens.open(MainActivity.class, null);
        RecyclerView list = home.findViewById(R.id.mRecyclerView);
        MainAdapterLeft adapter = (MainAdapterLeft) list.getAdapter();
        Screens.popup(home);
        // the first page may come before the finished books: the rows show them once drawn again
        list.scrollToPosition(2);
        // Position 0 is the header, so the books sit at positions 1 and 2. The wait ends once the
        // row for 102 shows its mark.
        Jobs.waitFor(() -> {
            Screens.frames();
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(2);
            return adapter.getData().size() == 2 && list.findViewHolderForAdapterPosition(1) != null && row != null
                    && row.itemView.findViewById(R.id.icon_sound_recording_look).getVisibility() == View.VISIBLE;
        });
        assertEquals("阿福", text(home, R.id.name));
        View listened = list.findViewHolderForAdapterPosition(1).itemView;
        View read = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals(View.VISIBLE, listened.findViewById(R.id.img_icon_look).getVisibility());
        assertEquals(View.GONE, listened.findViewById(R.id.icon_sound_recording_look).getVisibility());
        assertEquals(View.GONE, read.findViewById(R.id.img_icon_look).getVisibility());
        assertEquals(View.VISIBLE, read.findViewById(R.id.icon_sound_recording_look).getVisibility());

        // Tapping a book row opens ReadingLevelActivity with that book's id, here 102.
        read.performClick();
        Intent book = Screens.started(home);
        assertEquals(ReadingLevelActivity.class.getName(), book.getComponent().getClassName());
        assertEquals("102", book.getStringExtra("book_id"));
    }

    @Test
    public void privacyAskedOnFirstRunAndOnANewVersionAcceptStartsPushThenBindsTheDevice() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Screens.agreed() is not called, so the first home must ask for consent. The click
        // handler and device token are cleared, so their later presence shows that accepting
        // started push.
        PushAgent.getInstance(app).setNotificationClickHandler(null);
        Constants.DEVICETOKEN = null;
        screens.open(MainActivity.class, null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Declining closes the dialog, leaves consent unset and installs no push handler.
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(SPUserUtils.sharedInstance().isFirstRunYinSi());
        assertNull(PushAgent.getInstance(app).getNotificationClickHandler());

        // Consent was declined, so a second home asks again.
        MainActivity home = screens.open(MainActivity.class, null);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView terms = dialog.findViewById(R.id.tv_yinsi_des);
        ClickableSpan[] links = ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class);
        // The second clickable span in the terms text opens the privacy page in the web screen.
        links[1].onClick(terms);
        assertTrue(Screens.started(home).getStringExtra("webUrl").endsWith("/web/ruler_privacy"));
        dialog.findViewById(R.id.tv_ok).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(SPUserUtils.sharedInstance().isFirstRunYinSi());
        assertNotNull(PushAgent.getInstance(app).getNotificationClickHandler());
        // Accepting installs the handler, and the device token arrives later, hence the wait.
        Jobs.waitFor(() -> Constants.DEVICETOKEN != null);

        LoginModel user = Jobs.signIn("13700420003", "豆豆");
        screens.open(MainActivity.class, null);
        // With consent stored, the home opened after sign-in shows no new dialog, so the latest
        // dialog is still the accepted one.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        // The signed-in uid and the device token must end up bound together in the backend's
        // device map.
        Jobs.waitFor(() -> bound(user.getData().getUid(), Constants.DEVICETOKEN));

        // A stored version code one below the app's own counts as an update: the dialog is shown
        // again and consent is reset.
        SPUtils.getInstance().put("old_version_code", AppUtils.getAppVersionCode() - 1);
        screens.open(MainActivity.class, null);
        assertTrue(ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
        assertFalse(SPUserUtils.sharedInstance().isFirstRunYinSi());
    }

    @Test
    public void offlineShowsTheRetryViewThatLoadsOnceOnline() {
        Screens.agreed();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept and then removed, so the home finds no connection.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity home = screens.open(MainActivity.class, null);
        Jobs.waitFor(() -> home.findViewById(R.id.refresh) != null);
        assertEquals("请检查网络", Screens.toast());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Back online, tapping the retry view loads level 1's two books.
        home.findViewById(R.id.refresh).performClick();
        MainAdapterLeft adapter = (MainAdapterLeft) ((RecyclerView) home.findViewById(R.id.mRecyclerView)).getAdapter();
        Jobs.waitFor(() -> adapter.getData().size() == 2);
    }

    @Test
    public void backTwiceWithinTwoSecondsExitsAndStoresTheEndTime() {
        Screens.agreed();
        MainActivity home = screens.open(MainActivity.class, null);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first press is consumed and only shows the toast.
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出", Screens.toast());
        // 2.1 s passes, just past the two-second window. So the next press counts as a first press
        // again: home stays, and APPENDTIME is still empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(home.isFinishing());
        assertEquals("", SPUtils.getInstance().getString("APPENDTIME"));
        // This press comes within two seconds of the previous one, so home finishes and an end
        // time is stored.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(home.isFinishing());
        assertFalse(SPUtils.getInstance().getString("APPENDTIME").isEmpty());
    }

    private static boolean bound(int uid, String token) {
        // The device map is scanned while holding the state object's monitor. Any device whose uid
        // and token both match counts as bound.
        synchronized (Jobs.server().state) {
            for (State.Device device : Jobs.server().state.devices.values()) {
                if (device.uid == uid && token.equals(device.deviceToken)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * The banner's pages are the children of its first child.
     */
    private static ViewGroup pages(ViewGroup banner) {
        Screens.frames();
        return (ViewGroup) banner.getChildAt(0);
    }

    /**
     * Scrolls to the last adapter position, the footer, with frames before and after. The footer
     * is then searched from the root view.
     */
    private static View nextGrade(RecyclerView list) {
        Screens.frames();
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Screens.frames();
        View footer = list.getRootView().findViewById(R.id.iv_next_grade);
        assertNotNull(footer);
        return footer;
    }

    /**
     * Returns book ids in adapter order. getData holds only books, so the header and footer
     * counted by getItemCount are not in it.
     */
    private static List<String> ids(MainAdapterLeft adapter) {
        List<String> ids = new ArrayList<>();
        for (BookBean book : adapter.getData()) {
            ids.add(book.getId());
        }
        return ids;
    }

    private static String text(MainActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }
}
