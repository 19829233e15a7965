/*
 * Plays a work's recorded pages through AudioPlayActivity on Robolectric's media player, which the
 * screen keeps in the static PlayUtil.player. The intent carries the page addresses in AUDIO_LIST
 * with the reader's name, avatar and sex; idle moves the main looper's clock by hand to step
 * through playback: the first page after half a second, a pause and a resume by the play button,
 * the second page 1.5 s later and the end 1.5 s after that. A second test opens with no pages and
 * finds nothing to play.
 */
package com.mibelix.reading.readbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibelix.reading.Jobs;
import com.mibelix.reading.R;
import com.mibelix.reading.utils.PlayUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** A work's recording: its pages played one after the other (each 1 s long here), with the reader's name. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class AudioPlayActivityTest {

    private AudioPlayActivity activity;

    @Test
    public void playsThePagesInTurn() {
        // Audio lives beside the API under "res/" rather than "v1/": a base ending ".../v1/"
        // becomes ".../res/".
        String files = Jobs.server().baseUrl().replace("v1/", "res/");
        ArrayList<String> pages = new ArrayList<>(Arrays.asList(files + "page1.wav", files + "page2.wav"));
        Intent intent = new Intent().putStringArrayListExtra("AUDIO_LIST", pages).putExtra("NICKNAME", "小树")
                .putExtra("AVATAR", files + "avatar.png").putExtra("SEX", 1);
        activity = Robolectric.buildActivity(AudioPlayActivity.class, intent).setup().get();
        assertEquals("小树", text(R.id.tv_name));

        // Half a second lets the screen prepare and start the first page.
        idle(500);
        assertPlaying(pages.get(0), "第1页");
        activity.findViewById(R.id.iv_play).performClick();             // pause
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(PlayUtil.player).getState());
        // The big play icon shows while paused; the pause icon shows while playing.
        assertEquals(R.mipmap.play_big, shadowOf(((ImageView) activity.findViewById(R.id.iv_play)).getDrawable()).getCreatedFromResId());
        activity.findViewById(R.id.iv_play).performClick();             // the page again
        // idle(0) runs the tasks already due without moving the clock.
        idle(0);
        assertPlaying(pages.get(0), "第1页");

        // 1.5 s is past the first page's end, so the second page is playing.
        idle(1500);
        assertPlaying(pages.get(1), "第2页");
        idle(1500);
        assertEquals("第1页", text(R.id.tv_page));
        // After the last page the label returns to the first page and the player is released, so
        // assertPlaying, which reads the player's shadow, cannot be used here.
        assertNull(PlayUtil.player);
    }

    /** Opened without pages: nothing plays, the play button does nothing. */
    @Test
    public void noPages() {
        // No AUDIO_LIST extra is given at all.
        activity = Robolectric.buildActivity(AudioPlayActivity.class, new Intent().putExtra("NICKNAME", "小树")).setup().get();
        idle(500);
        activity.findViewById(R.id.iv_play).performClick();
        assertEquals("", text(R.id.tv_page));
        assertEquals(R.mipmap.play_big, shadowOf(((ImageView) activity.findViewById(R.id.iv_play)).getDrawable()).getCreatedFromResId());
    }

    private void assertPlaying(String url, String page) {
        assertEquals(page, text(R.id.tv_page));
        // Built from the URL string, the same form DataSource gives for a player set up from that
        // string.
        assertEquals(DataSource.toDataSource(url), shadowOf(PlayUtil.player).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(PlayUtil.player).getState());
        assertEquals(R.mipmap.pause_big, shadowOf(((ImageView) activity.findViewById(R.id.iv_play)).getDrawable()).getCreatedFromResId());
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle(long millis) {
        // idleFor advances the looper's clock and runs every task falling due within the span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
