/*
 * Checks, under Robolectric, what the application sets up at start: itself as the shared context,
 * and OkGo's common request parameters and retry count. It then checks how the background music
 * follows the home screen's lifecycle. The music is on while home is in front, off while a video
 * screen covers home or the app is in the background, and off even on a resumed home once the
 * stored setting is false.
 */
package com.mibelix.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.blankj.utilcode.util.SPUtils;
import com.lzy.okgo.OkGo;
import com.mibelix.reading.index.MainActivity;
import com.mibelix.reading.index.Screens;
import com.mibelix.reading.readbook.VideoPlayActivity;
import com.mibelix.reading.utils.BackGroundMusic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    /** Every request carries the common params; the music plays on home, stops on a video and in the background. */
    @Test
    public void startSetsUpRequestsAndTheMusicFollowsTheScreens() {
        assertSame(RuntimeEnvironment.getApplication(), MyApplication.getContext());
        assertEquals("{br_level=[0], br_platform=[4], br_app_version=[1.0.0]}", OkGo.getInstance().getCommonParams().urlParamsMap.toString());
        assertEquals(3, OkGo.getInstance().getRetryCount());

        Screens.agreed();
        BackGroundMusic music = BackGroundMusic.getinstance(RuntimeEnvironment.getApplication());
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(music.isbackgroundmusicplaying());
        home.pause();
        // Home pauses, the video starts, then home stops, in the order of a real switch between
        // activities. The music must be off once the video is in front.
        ActivityController<VideoPlayActivity> video = Robolectric.buildActivity(VideoPlayActivity.class,
                new Intent().putExtra("VIDEO_COVER_URL", "")).setup();
        home.stop();
        assertFalse(music.isbackgroundmusicplaying());
        video.pause();
        // Home comes back before the video is destroyed, as on back navigation, and the music must
        // play again.
        home.restart().resume();
        video.stop().destroy();
        assertTrue(music.isbackgroundmusicplaying());

        home.pause().stop();   // the app goes to the background
        assertFalse(music.isbackgroundmusicplaying());
        SPUtils.getInstance().put("isOpenBackgroundMusic", false);   // as the Settings switch leaves it
        home.restart().resume();
        // Home is resumed, yet the music stays off because the stored setting is false.
        assertFalse(music.isbackgroundmusicplaying());
        home.pause().stop().destroy();
    }
}
