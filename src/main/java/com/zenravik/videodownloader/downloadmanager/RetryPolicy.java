package com.zenravik.videodownloader.downloadmanager;

/**
 * How many times a failed download is tried again, and how long to wait before each try.
 */
public class RetryPolicy {
    private int retryCount;
    private long waitMillis;

    public RetryPolicy(int retryCount, long waitMillis) {
        this.retryCount = retryCount;
        this.waitMillis = waitMillis;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public long getWaitMillis() {
        return waitMillis;
    }
}
