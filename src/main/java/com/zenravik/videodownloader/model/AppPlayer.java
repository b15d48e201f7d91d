package com.zenravik.videodownloader.model;

/**
 * One recommended player of the LINK_GETPLAYER answer; the fields carry the JSON key names.
 */
public class AppPlayer {
    private String package_name;
    private String name;
    private String message;
    private String link_app;
    private String link_img;

    public String getPackage_name() {
        return package_name;
    }

    public String getName() {
        return name;
    }

    public String getMessage() {
        return message;
    }

    public String getLink_app() {
        return link_app;
    }

    public String getLink_img() {
        return link_img;
    }
}
