/*
 * Checks how the Umeng notification click handler, present once the home screen has started,
 * routes a clicked push by the type and action in its extra userInfo. Each table row is a go_app
 * push whose click must start SplashActivity plus the screen of its type. The end of the test
 * covers go_custom pushes, a type that needs WeChat, and a grade that is not a number.
 */
package com.mibelix.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.mibelix.reading.index.GradeListActivity;
import com.mibelix.reading.index.MainActivity;
import com.mibelix.reading.index.MyBookrackActivity;
import com.mibelix.reading.index.Screens;
import com.mibelix.reading.login.SplashActivity;
import com.mibelix.reading.menu.MyOrderActivity;
import com.mibelix.reading.menu.NewVipBuyActivity;
import com.mibelix.reading.menu.ParentCenterActivity;
import com.mibelix.reading.menu.UserInfoActivity;
import com.mibelix.reading.menu.WebPageActivity;
import com.mibelix.reading.readbook.BookCoverActivity;
import com.mibelix.reading.utils.Constants;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class PushRoutingTest {

    private final Screens screens = new Screens();

    @After
    public void closeScreens() {
        screens.closeAll();
    }

    @Test
    public void aClickedPushOpensTheScreenOfItsType() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Screens.agreed();
        screens.open(MainActivity.class, null); // with consent, the home starts the push service
        UmengNotificationClickHandler handler = PushAgent.getInstance(app).getNotificationClickHandler();
        ShadowApplication started = shadowOf(app);
        // Empties the queue of started intents, so that each row reads exactly the two intents its
        // own push started.
        started.clearNextStartedActivities();
        // Row layout: push type, push action, expected screen class, extra key to check (null
        // skips the check), expected value. Type 2 expects the int 2, so the action string must be
        // parsed. An empty type ends on home, like type 11, and type 6 is checked separately
        // below.
        Object[][] table = {
                {"1", "101", BookCoverActivity.class, "book_id", "101"},
                {"2", "2", GradeListActivity.class, "bean", 2},
                {"3", "http://h5/b", WebPageActivity.class, "webUrl", "http://h5/b"},
                {"4", "", NewVipBuyActivity.class, null, null},
                {"5", "", WebPageActivity.class, "webUrl", Constants.READ_REPORT},
                {"7", "", MyBookrackActivity.class, null, null},
                {"8", "", ParentCenterActivity.class, null, null},
                {"9", "", UserInfoActivity.class, null, null},
                {"10", "", MyOrderActivity.class, null, null},
                {"11", "", MainActivity.class, null, null},
                {"", "", MainActivity.class, null, null},
        };
        for (Object[] row : table) {
            handler.handleMessage(app, push("go_app", (String) row[0], (String) row[1]));
            // the app is started as well (its launcher), and the screen of the type
            Intent next = started.getNextStartedActivity();
            Intent launcher = started.getNextStartedActivity();
            // The two intents may come in either order, so they are swapped when the first is the
            // splash. Afterwards launcher holds SplashActivity and next holds the screen of the
            // type.
            if (next.getComponent().getClassName().equals(SplashActivity.class.getName())) {
                Intent screen = launcher;
                launcher = next;
                next = screen;
            }
            assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
            assertEquals((String) row[0], ((Class<?>) row[2]).getName(), next.getComponent().getClassName());
            // The handler starts screens from the application context, which Android allows only
            // with FLAG_ACTIVITY_NEW_TASK.
            assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
            if (row[3] != null) {
                assertEquals(row[4], next.getExtras().get((String) row[3]));
            }
        }
        // a custom action is routed the same way, without starting the app first
        handler.handleMessage(app, push("go_custom", "1", "201"));
        assertEquals("201", started.getNextStartedActivity().getStringExtra("book_id"));
        handler.handleMessage(app, push("go_custom", "6", "pages/b"));
        // Type 6 starts nothing here. The handler shows the toast checked on the next line
        // instead.
        assertNull(started.getNextStartedActivity());
        assertEquals("您没有安装微信客户端,请下载安装后重试", Screens.toast());

        // a grade that is not a number opens nothing
        handler.handleMessage(app, push("go_custom", "2", "three"));
        assertNull(started.getNextStartedActivity());
    }

    /**
     * Builds a UMessage in the JSON shape the handler reads: body.after_open chooses go_app or
     * go_custom, and extra.userInfo carries type and action as strings.
     */
    private static UMessage push(String afterOpen, String type, String action) throws Exception {
        return new UMessage(new JSONObject().put("body", new JSONObject().put("after_open", afterOpen).put("title", "t"))
                .put("extra", new JSONObject().put("userInfo", new JSONObject().put("type", type).put("action", action))));
    }
}
