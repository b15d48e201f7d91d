/*
 * Plain holder, with setters, for one finished download: its row id, the file's name and path, and
 * its size and duration, both kept as text rather than numbers.
 */
package com.zenravik.videodownloader.model;

/**
 * One finished download of tbl_download: its row id, file name, file path, size and duration.
 */
public class VideoDownLoadBean {
    /**
     * Row id of the download; 0 until set.
     */
    private int id;
    private String fname;
    private String fpath;
    private String sizefile;
    private String duration;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public String getFpath() {
        return fpath;
    }

    public void setFpath(String fpath) {
        this.fpath = fpath;
    }

    public String getSizefile() {
        return sizefile;
    }

    public void setSizefile(String sizefile) {
        this.sizefile = sizefile;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
