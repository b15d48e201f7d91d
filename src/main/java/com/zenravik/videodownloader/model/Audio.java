/*
 * Holds one song's file location, title, album, artist, duration text and size, all fixed at
 * construction.
 */
package com.zenravik.videodownloader.model;

/**
 * One song of the device's music list.
 */
public class Audio {
    /**
     * Handed to MediaPlayer.setDataSource by MediaPlayerService, so it must be a playable path or
     * URI.
     */
    private String data;
    private String title;
    private String album;
    private String artist;
    private String duration;
    private long size;

    public Audio(String data, String title, String album, String artist, String duration, long size) {
        this.data = data;
        this.title = title;
        this.album = album;
        this.artist = artist;
        this.duration = duration;
        this.size = size;
    }

    public String getData() {
        return data;
    }

    public String getTitle() {
        return title;
    }

    public String getDuration() {
        return duration;
    }

    public long getSize() {
        return size;
    }
}
