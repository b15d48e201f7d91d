package com.zenravik.videodownloader.model;

/**
 * One finished download of tbl_download: its row id, file name, file path, size and duration.
 */
public class VideoDownLoadBean {
    private int oder;
    private String fname;
    private String fpath;
    private String sizefile;
    private String duration;

    public int getOder() {
        return oder;
    }

    public void setOder(int oder) {
        this.oder = oder;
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
