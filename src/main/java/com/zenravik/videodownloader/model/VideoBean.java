/*
 * Plain holder for one device video: title, size, duration text and file path, each filled through
 * its setter; size stays 0 until set.
 */
package com.zenravik.videodownloader.model;

/**
 * One video of the device's media store.
 */
public class VideoBean {
    private String title;
    private long size;
    private String duration;
    private String filePath;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
