package com.zenravik.videodownloader.model;

/**
 * One drawer entry: a title, the url it opens and its icon link.
 */
public class NavDrawerItem {
    private String title;
    private String url;
    private String link_icon;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setLink_icon(String link_icon) {
        this.link_icon = link_icon;
    }
}
