/*
 * Checks how the parent center routes. open() starts the screen with an optional JUMPPAGE extra;
 * when one is given, the screen forwards at once and finishes. Otherwise click() taps an entry and
 * returns the intent it started. Banners come from the server's user_center_ad entry in
 * State.data. withBanners() replaces that entry and opens a fresh screen once the bottom banner
 * has a click listener. The second test puts the original entry back in finally, so later tests
 * see the seeded banners.
 */
package com.mibelix.reading.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mibelix.reading.Jobs;
import com.mibelix.reading.R;
import com.mibelix.reading.readbook.BookCoverActivity;
import com.mibelix.reading.server.State;
import com.mibelix.reading.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ParentCenterActivityTest {

    /**
     * jumpPage 0 means no extra at all, not a JUMPPAGE of 0.
     */
    private static ParentCenterActivity open(int jumpPage) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ParentCenterActivity.class);
        if (jumpPage != 0) intent.putExtra("JUMPPAGE", jumpPage);
        return Robolectric.buildActivity(ParentCenterActivity.class, intent).setup().get();
    }

    /**
     * getNextStartedActivity takes the intent off the queue, so each click is checked against its
     * own start; it returns null when the tap started nothing.
     */
    private static Intent click(ParentCenterActivity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void forwardsToVipBuyOrProfileWhenAsked() {
        // Page 2 goes to UserInfoActivity and the others go to NewVipBuyActivity. Each forward
        // passes the page on as JUMPFROM.
        for (int page : new int[]{1, 3, 4, 2}) {
            ParentCenterActivity activity = open(page);
            Intent next = shadowOf(activity).getNextStartedActivity();
            Class<?> target = page == 2 ? UserInfoActivity.class : NewVipBuyActivity.class;
            assertEquals(target.getName(), next.getComponent().getClassName());
            assertEquals(page, next.getIntExtra("JUMPFROM", -1));
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void entriesOpenTheirScreensAndBannersRouteByType() throws Exception {
        Jobs.signIn("13900001101", "小明");
        ParentCenterActivity activity = open(0);
        assertEquals(SettingActivity.class.getName(), click(activity, R.id.iv_setting).getComponent().getClassName());
        Intent report = click(activity, R.id.rl_read_report);
        assertEquals(WebPageActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(Constants.READ_REPORT, report.getStringExtra("webUrl"));
        assertEquals(UserInfoActivity.class.getName(), click(activity, R.id.rl_my_res).getComponent().getClassName());
        assertEquals(MyOrderActivity.class.getName(), click(activity, R.id.rl_my_order).getComponent().getClassName());
        assertEquals(AboutUsActivity.class.getName(), click(activity, R.id.rl_about_us).getComponent().getClassName());
        assertEquals(ChildrenAudioVideoActivity.class.getName(), click(activity, R.id.rl_audio_video).getComponent().getClassName());
        assertEquals(HelpCenterActivity.class.getName(), click(activity, R.id.rl_help_center).getComponent().getClassName());

        // the server's banners: the top one (type 2) sells VIP, the bottom one (type 1) opens its book
        View bottom = activity.findViewById(R.id.iv_buttom_banner);
        // The banners arrive from the server asynchronously; a click listener on the bottom one
        // shows they are bound.
        Jobs.waitFor(bottom::hasOnClickListeners);
        assertEquals(NewVipBuyActivity.class.getName(), click(activity, R.id.iv_top_banner).getComponent().getClassName());
        Intent book = click(activity, R.id.iv_buttom_banner);
        assertEquals(BookCoverActivity.class.getName(), book.getComponent().getClassName());
        // A type-1 banner opens BookCoverActivity with the book id from the banner's data.
        assertEquals("102", book.getStringExtra("book_id"));

        // the other types: web pages (7 held upright), WeChat's mini program (absent here), the browser
        State state = Jobs.server().state;
        // Saved so that finally can restore the seeded banners.
        JsonElement seed = state.data.get("user_center_ad");
        try {
            activity = withBanners("{\"first\":{\"img\":\"\",\"type\":\"4\",\"action\":\"http://127.0.0.1/a\"},"
                    + "\"second\":{\"img\":\"\",\"type\":\"7\",\"action\":\"http://127.0.0.1/b\"}}");
            Intent web = click(activity, R.id.iv_top_banner);
            assertEquals(WebPageActivity.class.getName(), web.getComponent().getClassName());
            assertEquals("http://127.0.0.1/a", web.getStringExtra("webUrl"));
            // Type 4 opens the page with no orientation extra; type 7 adds "vertical".
            assertNull(web.getStringExtra("screenOrientation"));
            web = click(activity, R.id.iv_buttom_banner);
            assertEquals("http://127.0.0.1/b", web.getStringExtra("webUrl"));
            assertEquals("vertical", web.getStringExtra("screenOrientation"));

            activity = withBanners("{\"first\":{\"img\":\"\",\"type\":\"5\",\"action\":\"pages/index\"},"
                    + "\"second\":{\"img\":\"\",\"type\":\"6\",\"action\":\"http://127.0.0.1/c\"}}");
            // Type 5 starts nothing; with no WeChat package installed, the screen only shows the
            // not-installed toast.
            assertNull(click(activity, R.id.iv_top_banner));
            assertEquals("您没有安装微信客户端,请下载安装后重试", MenuJobs.toast());
            Intent view = click(activity, R.id.iv_buttom_banner);
            // Type 6 hands the URL to the system through ACTION_VIEW.
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("http://127.0.0.1/c", view.getDataString());
        } finally {
            synchronized (state) {
                // JsonObject.add replaces the member with the same name, so the original value
                // comes back.
                state.data.add("user_center_ad", seed);
            }
        }
    }

    /**
     * Swaps the banner data under the state lock before the screen requests it, then waits until
     * the banners are bound.
     */
    private static ParentCenterActivity withBanners(String ads) {
        State state = Jobs.server().state;
        synchronized (state) {
            state.data.add("user_center_ad", JsonParser.parseString(ads));
        }
        ParentCenterActivity activity = open(0);
        View bottom = activity.findViewById(R.id.iv_buttom_banner);
        Jobs.waitFor(bottom::hasOnClickListeners);
        return activity;
    }
}
