// Replaces HXSound of HXAudio (com.huhx0015.hxaudio.audio): plays short sounds from raw resources, each
// with its own android.media.MediaPlayer, several at once.
package com.huhx0015.hxaudio.audio;

import android.content.Context;
import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.List;

public final class HXSound {

    private static HXSound instance;

    private final List<MediaPlayer> players = new ArrayList<>();
    private int resource;

    private HXSound() {
    }

    public static HXSound sound() {
        if (instance == null) {
            instance = new HXSound();
        }
        return instance;
    }

    public HXSound load(int resource) {
        this.resource = resource;
        return this;
    }

    public void play(Context context) {
        MediaPlayer player = MediaPlayer.create(context, resource);
        if (player == null) {
            // MediaPlayer.create answers null when the resource cannot be played.
            return;
        }
        players.add(player);
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                players.remove(mp);
                mp.release();
            }
        });
        player.start();
    }

    // Silences every sound that is playing. Nothing resumes a sound, so its player is released.
    public static void pause() {
        if (instance == null) {
            return;
        }
        for (MediaPlayer player : instance.players) {
            player.release();
        }
        instance.players.clear();
    }
}
