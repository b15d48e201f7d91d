/*
 * Plain holder of the update check answer: whether a newer version exists, whether updating is
 * forced, its what's-new text and its version name, each with a getter and setter.
 */
package com.zenravik.videodownloader.model;

/**
 * One entry of the update check answer.
 */
public class UpdateData {
    /**
     * Both flags are false until set, so an entry never filled reads as no update.
     */
    private boolean availableNewVersion;
    private boolean forceUpdate;
    private String whatsNew;
    private String versionName;

    public boolean isAvailableNewVersion() {
        return availableNewVersion;
    }

    public void setAvailableNewVersion(boolean availableNewVersion) {
        this.availableNewVersion = availableNewVersion;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public String getWhatsNew() {
        return whatsNew;
    }

    public void setWhatsNew(String whatsNew) {
        this.whatsNew = whatsNew;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
