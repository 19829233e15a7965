// Replaces HXMusicItem of HXAudio (com.huhx0015.hxaudio.model): the music that an HXMusicListener call is
// about. The app reads nothing from it.
package com.huhx0015.hxaudio.model;

public class HXMusicItem {
}
