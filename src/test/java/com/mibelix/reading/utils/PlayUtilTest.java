/*
 * Checks PlayUtil's static player state when pause is called before the player is prepared.
 * Pausing during preparation sets the state to STOP without touching the player. Once the main
 * looper finishes the preparation, the player starts and the state becomes PLAY. From then on,
 * each pause toggles between paused and started.
 */
package com.mibelix.reading.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class PlayUtilTest {

    @Test
    public void pauseWhilePreparingLeavesThePlayerToStartWhenReady() {
        PlayUtil.play(RuntimeEnvironment.getApplication(), "page1.mp3");
        // as a device does: start() before the player is prepared puts it in its error state
        shadowOf(PlayUtil.player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        PlayUtil.pause();
        assertEquals(PlayUtil.STOP, PlayUtil.CURRENT_STATE);
        // Idling the main looper runs the player's pending preparation, after which PlayUtil
        // starts it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(PlayUtil.player).getState());
        assertEquals(PlayUtil.PLAY, PlayUtil.CURRENT_STATE);
        PlayUtil.pause();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(PlayUtil.player).getState());
        // A second pause on a paused player starts it again, so pause acts as a toggle.
        PlayUtil.pause();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(PlayUtil.player).getState());
    }
}
