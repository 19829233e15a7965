package com.mibelix.reading.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.SPUtils;
import com.mibelix.reading.Jobs;
import com.mibelix.reading.MyApplication;
import com.mibelix.reading.R;
import com.mibelix.reading.index.MainActivity;
import com.mibelix.reading.model.LoginModel;
import com.mibelix.reading.server.State;
import com.mibelix.reading.utils.SPUserUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

/** The launcher screen, its routes, and the first run's guide. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class SplashActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());

    private static void guideSeen() {
        SPUserUtils config = SPUserUtils.sharedInstance();
        config.setFirstRun(true);
        config.savePreferences();
    }

    /** Opens the launcher screen and waits for its start ad (shown 1.5 s in). */
    private SplashActivity launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        Jobs.waitFor(() -> splash.findViewById(R.id.v_ad).getVisibility() == View.VISIBLE);
        return splash;
    }

    private String next() {
        Jobs.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    /** A signed-in user: last session's time uploaded, pinyin table cached, the ad followed, home after the token refresh. */
    @Test
    public void uploadsCachesShowsTheAdAndGoesHome() throws Exception {
        LoginModel user = Jobs.signIn("13900001001", "小安");
        guideSeen();
        SPUtils.getInstance().put("LANCHTIME", "2024-05-01 10:00:00");
        SPUtils.getInstance().put("APPENDTIME", "2024-05-01 10:30:00");
        SplashActivity splash = launch();
        assertTrue(SPUtils.getInstance().getString("PINYIN").contains("pinyin"));
        State state = Jobs.server().state;
        synchronized (state) {
            State.Behavior time = state.behaviors.values().stream()
                    .filter(b -> b.uid == user.getData().getUid() && b.type == 1).findFirst().get();
            assertEquals("2024-05-01 10:00:00 2024-05-01 10:30:00", time.beginTime + " " + time.endTime);
        }
        splash.findViewById(R.id.iv_ad).performClick();
        assertEquals("101", MyApplication.getContext().getStartAdData().getAction());
        assertEquals(MainActivity.class.getName(), next());
        assertTrue(splash.isFinishing());
    }

    /** First run: the guide; guest: home once the ad ends; an unfinished kid: the name screen; an expired login: login and home. */
    @Test
    public void routes() throws Exception {
        launch().findViewById(R.id.tv_timer).performClick();
        assertEquals(StartActivity.class.getName(), next());
        assertNull(MyApplication.getContext().getStartAdData());

        guideSeen();
        launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));   // 4 ticks, spaced by RxJava on the real clock
        assertEquals(MainActivity.class.getName(), next());

        Jobs.signIn("13900001002", null);
        guideSeen();
        launch().findViewById(R.id.tv_timer).performClick();
        assertEquals(InputNameActivity.class.getName(), next());

        LoginModel expired = Jobs.signIn("13900001003", "小宁");
        expired.getData().setRefreshToken("expired");
        SPUserUtils config = SPUserUtils.sharedInstance();
        config.setUserInfoModel(expired);
        config.savePreferences();
        launch().findViewById(R.id.tv_timer).performClick();
        assertEquals(new HashSet<>(Arrays.asList(LoginActivity.class.getName(), MainActivity.class.getName())),
                new HashSet<>(Arrays.asList(next(), next())));
    }

    /** The launcher tapped while the app runs: the task is kept, this screen closes without routing. */
    @Test
    public void aLauncherReEntryCloses() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, launcher);
        shadowOf(controller.get()).setIsTaskRoot(false);
        assertTrue(controller.setup().get().isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Left before the ad or while it counts down: the closed screen routes nowhere. */
    @Test
    public void leftBeforeOrDuringTheAdRoutesNowhere() {
        guideSeen();
        for (boolean duringAd : new boolean[] {false, true}) {
            ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup();
            if (duringAd) Jobs.waitFor(() -> splash.get().findViewById(R.id.v_ad).getVisibility() == View.VISIBLE);
            splash.get().onBackPressed();
            splash.pause().stop().destroy();
            long left = System.currentTimeMillis();
            Jobs.waitFor(() -> System.currentTimeMillis() - left >= 2000);   // past the 1.5 s wait and the ad's answer
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));   // and the ad's 4 ticks
            assertNull(shadowOf(app).getNextStartedActivity());
        }
    }

    /** The guide: five pages with dots; a drag before the last page only turns it; past the last, home once and the guide seen. */
    @Test
    public void guideOfFivePagesThenHome() {
        StartActivity guide = Robolectric.buildActivity(StartActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.viewPage);
        ViewGroup dots = guide.findViewById(R.id.viewGroup);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(5, dots.getChildCount());
        for (int page = 0; page <= 4; page += 4) {
            pager.setCurrentItem(page, false);
            assertEquals(R.drawable.shape_round, shadowOf(((ImageView) dots.getChildAt(page)).getDrawable()).getCreatedFromResId());
            assertEquals(R.drawable.shape_round_grey, shadowOf(((ImageView) dots.getChildAt(4 - page)).getDrawable()).getCreatedFromResId());
            assertNull(shadowOf(guide).getNextStartedActivity());
            float y = pager.getHeight() / 2f;   // a finger dragged right to left, in several moves
            for (int i = 0; i <= 5; i++) {
                int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
                pager.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, action, 600 - i * 60, y, 0));
            }
        }
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(guide).getNextStartedActivity());
        assertTrue(guide.isFinishing());
        assertTrue(SPUserUtils.sharedInstance().isFirstRun());
    }
}
