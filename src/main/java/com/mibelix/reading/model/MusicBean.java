package com.mibelix.reading.model;

/**
 * 当前播放的音乐 (PlayUtil.currentMusic); the code uses no member of it.
 */
public class MusicBean {
}
