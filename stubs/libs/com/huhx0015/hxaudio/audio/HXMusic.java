// Replaces HXMusic of HXAudio (com.huhx0015.hxaudio.audio): plays one piece of music at a time from a file
// path or a URL with android.media.MediaPlayer, and reports to the HXMusicListener.
package com.huhx0015.hxaudio.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import com.huhx0015.hxaudio.interfaces.HXMusicListener;
import com.huhx0015.hxaudio.model.HXMusicItem;

import java.io.IOException;

public final class HXMusic {

    private static final String TAG = "HXMusic";

    private static HXMusic instance;
    private static HXMusicListener listener;

    private String music;
    private MediaPlayer player;
    private HXMusicItem item;

    private HXMusic() {
    }

    public static HXMusic music() {
        if (instance == null) {
            instance = new HXMusic();
        }
        return instance;
    }

    // null until music() was first called.
    public static HXMusic instance() {
        return instance;
    }

    public static void setListener(HXMusicListener musicListener) {
        listener = musicListener;
    }

    public HXMusic load(String music) {
        this.music = music;
        return this;
    }

    // Stops the music that is playing, then prepares the loaded one and starts it once it is ready.
    public void play(Context context) {
        release();
        final MediaPlayer mediaPlayer = new MediaPlayer();
        final HXMusicItem musicItem = new HXMusicItem();
        player = mediaPlayer;
        item = musicItem;
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                if (listener != null) {
                    listener.onMusicPrepared(musicItem);
                }
            }
        });
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (listener != null) {
                    listener.onMusicBufferingUpdate(musicItem, percent);
                }
            }
        });
        // Also called after an error, since no error listener is set.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp == player) {
                    release();
                }
                if (listener != null) {
                    listener.onMusicCompletion(musicItem);
                }
            }
        });
        try {
            mediaPlayer.setDataSource(context, Uri.parse(music));
            mediaPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException e) {
            Log.w(TAG, "cannot play " + music, e);
            release();
        }
    }

    public static boolean isPlaying() {
        return instance != null && instance.player != null && instance.player.isPlaying();
    }

    /**
     * This stub has no pause or resume, so it never calls onMusicPause, and stopping releases the
     * player for good. HXAudio's HXMusic can pause music and resume it later.
     */
    public static void stop() {
        if (instance == null || instance.player == null) {
            return;
        }
        HXMusicItem musicItem = instance.item;
        instance.release();
        if (listener != null) {
            listener.onMusicStop(musicItem);
        }
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
            item = null;
        }
    }
}
