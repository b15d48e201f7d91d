package com.zenravik.videodownloader.model;

/**
 * One row of tbl_history: a title and link, as a bookmark has, and its row id.
 */
public class HistoryBean extends BookmarkBean {
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
