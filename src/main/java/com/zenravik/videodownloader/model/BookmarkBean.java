package com.zenravik.videodownloader.model;

/**
 * One home bookmark; the whole list is stored by Gson under "arr_bookmark".
 */
public class BookmarkBean {
    private String title;
    private String link;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
