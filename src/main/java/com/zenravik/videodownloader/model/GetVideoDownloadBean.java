package com.zenravik.videodownloader.model;

/**
 * A media file found on a page, and its download once started. The link, quality, size and
 * progress are those of IdDownload; the filename is kept in its name.
 */
public class GetVideoDownloadBean extends IdDownload {
    /**
     * The destination URI ("file://...") once a download is started; null while it waits.
     */
    private String path;

    public String getFilename() {
        return getName();
    }

    public void setFilename(String filename) {
        setName(filename);
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
