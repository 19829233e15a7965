// Replaces HXMusicListener of HXAudio (com.huhx0015.hxaudio.interfaces): what HXMusic tells about the music
// it plays.
package com.huhx0015.hxaudio.interfaces;

import com.huhx0015.hxaudio.model.HXMusicItem;

public interface HXMusicListener {

    void onMusicPrepared(HXMusicItem musicItem);

    void onMusicCompletion(HXMusicItem musicItem);

    void onMusicBufferingUpdate(HXMusicItem musicItem, int percent);

    void onMusicPause(HXMusicItem musicItem);

    void onMusicStop(HXMusicItem musicItem);
}
