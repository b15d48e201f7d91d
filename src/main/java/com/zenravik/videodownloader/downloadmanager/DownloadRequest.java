/*
 * Carries what ThinDownloadManager needs for one download: the source and destination URIs, the
 * retry policy and the status listener that gets progress, completion and failure. The id is
 * assigned inside the package by ThinDownloadManager.add, and isCancelled is the flag shared
 * between the caller's thread and the download thread.
 */
package com.zenravik.videodownloader.downloadmanager;

import android.net.Uri;

/**
 * One file to download: where from, where to, how to retry and whom to tell. The setters chain.
 */
public class DownloadRequest {

    public enum Priority {
        NORMAL
    }

    private int downloadId;
    private Uri uri;
    private Uri destinationURI;
    private Priority priority;
    private RetryPolicy retryPolicy;
    private Object downloadContext;
    private MyDownloadDownloadStatusListenerV1 statusListener;
    /**
     * Set by ThinDownloadManager.cancel and read by its download thread.
     */
    volatile boolean isCancelled = false;

    /**
     * Only the source is fixed here; the destination and listener must be set before
     * ThinDownloadManager.add, whose thread calls getDestinationURI().getPath() and
     * getStatusListener() directly, and the retry policy before a try can fail.
     */
    public DownloadRequest(Uri uri) {
        this.uri = uri;
    }

    public DownloadRequest setDestinationURI(Uri destinationURI) {
        this.destinationURI = destinationURI;
        return this;
    }

    public DownloadRequest setPriority(Priority priority) {
        this.priority = priority;
        return this;
    }

    public DownloadRequest setRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    public DownloadRequest setDownloadContext(Object downloadContext) {
        this.downloadContext = downloadContext;
        return this;
    }

    public DownloadRequest setStatusListener(MyDownloadDownloadStatusListenerV1 statusListener) {
        this.statusListener = statusListener;
        return this;
    }

    /**
     * Package-private so that ThinDownloadManager.add assigns it; ids start at 1 there, so 0 means
     * the request was never queued.
     */
    void setDownloadId(int downloadId) {
        this.downloadId = downloadId;
    }

    public int getDownloadId() {
        return downloadId;
    }

    public Uri getUri() {
        return uri;
    }

    public Uri getDestinationURI() {
        return destinationURI;
    }

    public RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    public MyDownloadDownloadStatusListenerV1 getStatusListener() {
        return statusListener;
    }
}
