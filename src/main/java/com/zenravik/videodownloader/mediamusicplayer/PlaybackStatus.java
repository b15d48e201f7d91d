/*
 * The two playback states, playing or paused, for the music player.
 */
package com.zenravik.videodownloader.mediamusicplayer;

public enum PlaybackStatus {
    PLAYING,
    PAUSED
}
