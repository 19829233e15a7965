/*
 * Plays one audio file at a time through a single static MediaPlayer shared by the whole process.
 * playSound creates the player on first use or resets it, then prepares it synchronously and
 * starts it. pause, resume and release act on that same instance. release clears it, so the next
 * playSound builds a fresh player.
 */
package com.mibelix.reading.utils;

import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * 音频播放的工具类,在别处引用会到游标指针到0从新播放 是此时间断了！！！，请引用播放类的工具类
 * 使用注意 MediaManager类在其他界面引用会从0开始播放，
 */
public class MediaManager {

    private static MediaPlayer mMediaPlayer;
    private static boolean isPause;

    /**
     * 播放音乐
     *
     * @param filePath 路径
     */
    public static void playSound(String filePath, final MediaPlayer.OnCompletionListener onCompletionListener) {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Resets the player and returns false, which lets MediaPlayer go on to call
                    // the completion listener.
                    mMediaPlayer.reset();
                    return false;
                }
            });
        } else {
            mMediaPlayer.reset();
        }
        try {
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setOnCompletionListener(onCompletionListener);
            mMediaPlayer.setDataSource(filePath);
            // Blocks the calling thread until the source is ready.
            mMediaPlayer.prepare();

            mMediaPlayer.start();

        } catch (IOException e) {
            e.printStackTrace();
            // An unreadable source is reported through the completion listener, so the caller's
            // end-of-playback handling still runs.
            if (onCompletionListener != null) onCompletionListener.onCompletion(mMediaPlayer);
        }
    }

    public static void pause() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            isPause = true;
        }
    }

    public static void resume() {
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
            isPause = false;
        }
    }

    public static void release() {

        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

}
