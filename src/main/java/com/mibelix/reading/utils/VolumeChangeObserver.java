/*
 * Reports changes of the music stream's volume to one listener while a broadcast receiver is
 * registered on the given context. registerReceiver creates and registers the receiver, and
 * unregisterReceiver removes it and clears the field, so the two calls can be paired and repeated.
 * On each volume broadcast for the music stream, the receiver reads the current level from
 * AudioManager and passes it on. Broadcasts for other streams are ignored.
 */
package com.mibelix.reading.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

/**
 * Reports changes of the music volume (the volume keys, the system panel) while registered.
 */
public class VolumeChangeObserver {

    /**
     * The broadcast action and the extra that names which stream changed; each received intent is
     * matched against both.
     */
    private static final String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";
    private static final String EXTRA_VOLUME_STREAM_TYPE = "android.media.EXTRA_VOLUME_STREAM_TYPE";

    public interface VolumeChangeListener {
        void onVolumeChanged(int volume);
    }

    private final Context mContext;
    private final AudioManager mAudioManager;
    private VolumeChangeListener mVolumeChangeListener;
    private VolumeBroadcastReceiver mVolumeBroadcastReceiver;

    public VolumeChangeObserver(Context context) {
        mContext = context;
        mAudioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public void setVolumeChangeListener(VolumeChangeListener volumeChangeListener) {
        mVolumeChangeListener = volumeChangeListener;
    }

    public int getCurrentMusicVolume() {
        // Returns -1 when there is no AudioManager; the receiver drops negative values, so the
        // listener never sees -1.
        return mAudioManager != null ? mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) : -1;
    }

    public int getMaxMusicVolume() {
        // Falls back to 15 levels when the audio service could not be obtained.
        return mAudioManager != null ? mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) : 15;
    }

    /**
     * Registering again while registered does nothing.
     */
    public void registerReceiver() {
        if (mVolumeBroadcastReceiver != null) {
            return;
        }
        // The field doubles as the registration flag: it is non-null exactly while registered.
        mVolumeBroadcastReceiver = new VolumeBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(VOLUME_CHANGED_ACTION);
        mContext.registerReceiver(mVolumeBroadcastReceiver, filter);
    }

    /**
     * Does nothing when not registered.
     */
    public void unregisterReceiver() {
        if (mVolumeBroadcastReceiver == null) {
            return;
        }
        try {
            mContext.unregisterReceiver(mVolumeBroadcastReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        mVolumeBroadcastReceiver = null;
    }

    private class VolumeBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is sent for every stream, so the stream extra is checked too. Its -1
            // default makes an intent without the extra fail the check.
            if (VOLUME_CHANGED_ACTION.equals(intent.getAction())
                    && intent.getIntExtra(EXTRA_VOLUME_STREAM_TYPE, -1) == AudioManager.STREAM_MUSIC) {
                if (mVolumeChangeListener != null) {
                    int volume = getCurrentMusicVolume();
                    if (volume >= 0) {
                        mVolumeChangeListener.onVolumeChanged(volume);
                    }
                }
            }
        }
    }
}
