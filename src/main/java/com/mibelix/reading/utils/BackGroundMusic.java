package com.mibelix.reading.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.orhanobut.logger.Logger;

public class BackGroundMusic {

    private static final String tag = "bg_music";

    private static BackGroundMusic backgroundmusic = null;

    // 下面的变量是关于背景音乐的音量以及MediaPlayer的控制变量
    private float mleftvolume;
    private float mrightvolume;
    private MediaPlayer mbackgroundmediaplayer;
    private boolean mispaused;
    private Context mcontext;
    private String mcurrentpath;

    private BackGroundMusic(Context context) {
        mcontext = context;
        initdata();
    }

    public static BackGroundMusic getinstance(Context context) {
        if (backgroundmusic == null) {
            backgroundmusic = new BackGroundMusic(context);
        }
        return backgroundmusic;
    }

    private void initdata() {
        mleftvolume = 0.5f;
        mrightvolume = 0.5f;
        mbackgroundmediaplayer = null;
        mispaused = false;
        mcurrentpath = null;
    }

    public void playbackgroundmusic(String resourcename, boolean isloop) {
        if (mcurrentpath == null) {
            mbackgroundmediaplayer = createmediaplayerfromassets(resourcename);
            mcurrentpath = resourcename;
        } else {
            if (!mcurrentpath.equals(resourcename)) {
                if (mbackgroundmediaplayer != null) {
                    mbackgroundmediaplayer.release();
                }
                mbackgroundmediaplayer = createmediaplayerfromassets(resourcename);
                mcurrentpath = resourcename;
            }
        }

        if (mbackgroundmediaplayer == null) {
            Logger.e(tag, "playbackgroundmusic: background media player is null");
        } else {
            // if the music is playing or paused, it need to be stopped.
            mbackgroundmediaplayer.stop();
            // set the music need to be loop playing.
            mbackgroundmediaplayer.setLooping(isloop);
            // before the music is played, it need to be prepared.
            try {
                mbackgroundmediaplayer.prepare();
                // go back to the begin position
                mbackgroundmediaplayer.seekTo(0);
                // the method is to play the bg music
                mbackgroundmediaplayer.start();

                // set the flag variable 'mispaused' false, which convenient for pause and resume
                mispaused = false;
            } catch (Exception e) {
                Logger.e(tag, "playbackgroundmusic: error state");
            }
        }
    }

    public void stopbackgroundmusic() {
        if (mbackgroundmediaplayer != null) {
            mbackgroundmediaplayer.stop();
            // set the flag variable 'mispaused' false, which convenient for pause and resume
            mispaused = false;
        }
    }

    public void pausebackgroundmusic() {
        if (mbackgroundmediaplayer != null) {
            if (mbackgroundmediaplayer.isPlaying()) {
                mbackgroundmediaplayer.pause();
                // set the flag variable 'mispaused' true, which convenient for pause and resume
                mispaused = true;
            }
        }
    }

    public void resumebackgroundmusic() {
        if (mbackgroundmediaplayer != null) {
            if (mispaused) {
                mbackgroundmediaplayer.start();
                // set the flag variable 'mispaused' false, which convenient for pause and resume
                mispaused = false;
            }
        }
    }

    public void rewindbackgroundmusic() {
        if (mbackgroundmediaplayer != null) {
            mbackgroundmediaplayer.stop();
            // before the music is played, it need to be prepared.
            try {
                mbackgroundmediaplayer.prepare();
                // go back to the begin position
                mbackgroundmediaplayer.seekTo(0);
                // the method is to play the bg music
                mbackgroundmediaplayer.start();

                // set the flag variable 'mispaused' false, which convenient for pause and resume
                mispaused = false;
            } catch (Exception e) {
                Logger.e(tag, "rewindbackgroundmusic: error state");
            }
        }
    }

    public boolean isbackgroundmusicplaying() {
        if (mbackgroundmediaplayer == null) {
            return false;
        }
        return this.mbackgroundmediaplayer.isPlaying();
    }

    public void end() {
        if (mbackgroundmediaplayer != null) {
            mbackgroundmediaplayer.release();
        }
        initdata();
    }

    /*
    * this method is to get the current volume of the background music.
    * because the background music is used for both sound channel,
    * and the two sound channel parameter are same, so it can return either one
    */
    public float getbackgroundvolume() {
        if (mbackgroundmediaplayer != null) {
            return (mleftvolume + mrightvolume) / 2;
        }
        return 0.0f;
    }

    public void setbackgroundvolume(float volume) {
        this.mleftvolume = volume;
        this.mrightvolume = volume;
        if (mbackgroundmediaplayer != null) {
            mbackgroundmediaplayer.setVolume(volume, volume);
        }
    }

    private MediaPlayer createmediaplayerfromassets(String resourcename) {
        MediaPlayer mediaPlayer = null;
        try {
            // 从 assets 目录中获取音乐
            AssetFileDescriptor assetFileDescritor = mcontext.getAssets().openFd(resourcename);
            // 创建 MediaPlayer 对象
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(assetFileDescritor.getFileDescriptor(),
                    assetFileDescritor.getStartOffset(), assetFileDescritor.getLength());
            mediaPlayer.prepare();
            mediaPlayer.setVolume(mleftvolume, mrightvolume);
        } catch (Exception e) {
            mediaPlayer = null;
            Logger.e(tag, "error: " + e.getMessage(), e);
        }
        return mediaPlayer;
    }
}
