/*
 * Holds one shared MediaPlayer and tracks it in CURRENT_STATE as PLAY, PAUSE or STOP. play resets
 * the player and prepares the new source asynchronously. The listener set up in init then starts
 * playback, marks PLAY and broadcasts UPDATE_BOTTOM_MUSIC_MSG_ACTION. pause toggles between paused
 * and playing, and stop releases the player so that the next play call creates a new one through
 * init.
 */
package com.mibelix.reading.utils;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;

import com.mibelix.reading.model.MusicBean;

public class PlayUtil {

    public static MediaPlayer player;

    public static final int PLAY = 0;

    public static final int PAUSE = 1;

    public static final int STOP = 2;

    public static int CURRENT_STATE = STOP;

    /**
     * Creates the player on first use. Playback starts later in onPrepared, so CURRENT_STATE is STOP
     * until then, and stays STOP when the source cannot be set.
     */
    public static void play(Context context, String path) {
        if (player == null) init(context);
        player.reset();
        CURRENT_STATE = STOP;
        try {
            player.setDataSource(path);
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the String version, but the Uri is opened through the given context.
     */
    public static void play(Context context, Uri path) {
        if (player == null) init(context);

        player.reset();
        CURRENT_STATE = STOP;
        try {
            player.setDataSource(context, path);
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works as a toggle. A playing player is paused, and any other prepared player is started; one
     * still preparing, or without a source (CURRENT_STATE STOP), is left alone.
     */
    public static void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
            CURRENT_STATE = PAUSE;
        } else if (player != null && !player.isPlaying() && CURRENT_STATE != STOP) {
            player.start();
            CURRENT_STATE = PLAY;
        }
    }

    /**
     * After this, player is null: pause does nothing and getCurrentPosition returns 0 until play
     * creates a new player.
     */
    public static void stop() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
            CURRENT_STATE = STOP;
        }
    }

    public static int CURRENT_POSITION = -1;
    public static final int LOCALMUSICBEAN = 3;
    public static final int PLAYUTILMUSICBEAN = 4;

    public static MusicBean currentMusic;

    //停止后台服务的播放
    public static final String STOPSERVICE_ACTION = "stopservice_action";

    //更新底部的音乐信息
    public static final String UPDATE_BOTTOM_MUSIC_MSG_ACTION = "update_bottom_music_msg_action";

    /**
     * Returns 0 both when there is no player and when the player rejects the call.
     */
    public static int getCurrentPosition() {
        try {
            return player != null ? player.getCurrentPosition() : 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * The listener keeps the context passed here and uses it for every later broadcast until stop
     * drops this player.
     */
    public static void init(final Context context) {
        player = new MediaPlayer();
        CURRENT_STATE = STOP;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                // Runs on each successful prepare, so each play call that reaches this point
                // starts the sound and sends one broadcast.
                mp.start();
                CURRENT_STATE = PLAY;
                context.sendBroadcast(new Intent(UPDATE_BOTTOM_MUSIC_MSG_ACTION));
            }
        });
        player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

            @Override
            public void onSeekComplete(MediaPlayer mp) {

            }
        });
    }
}
