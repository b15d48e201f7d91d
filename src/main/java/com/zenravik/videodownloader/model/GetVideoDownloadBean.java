package com.zenravik.videodownloader.model;

/**
 * A media file found on a page, and its download once started. The link, quality, size and
 * progress are those of IdDownload; title and filename are kept in its tittle and name.
 */
public class GetVideoDownloadBean extends IdDownload {
    /**
     * The destination URI ("file://...") once a download is started; null while it waits.
     */
    private String path;

    public String getTitle() {
        return getTittle();
    }

    public void setTitle(String title) {
        setTittle(title);
    }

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
