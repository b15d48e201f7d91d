/*
 * Queues each DownloadRequest on a single worker thread, so downloads run one after another in the
 * order added. add assigns the id and keeps the request in a concurrent map until its run ends,
 * which is how cancel finds it; cancel only sets the volatile flag that the copy loop checks
 * between reads. download retries save on IOException as the request's RetryPolicy allows,
 * deleting the partial file after each failed try, and every listener call is posted to the main
 * looper.
 */
package com.zenravik.videodownloader.downloadmanager;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads requests one at a time off the UI thread, with HTTP GET into the destination file.
 * Progress, completion and failure reach the request's status listener on the main thread.
 */
public class ThinDownloadManager {
    /**
     * One thread means a second request waits until the first has finished, with all its retries
     * and waits.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private Handler handler = new Handler(Looper.getMainLooper());
    private Map<Integer, DownloadRequest> requests = new ConcurrentHashMap<>();
    /**
     * The first id handed out is 1, the next 2, and so on.
     */
    private int lastId = 0;

    /**
     * Queues the request and returns the id it was given.
     */
    public int add(final DownloadRequest request) {
        request.setDownloadId(++lastId);
        // Put in the map before execution so cancel can reach it even while it waits in the queue.
        requests.put(request.getDownloadId(), request);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                download(request);
                // Removed after the run, so cancelling a finished id finds nothing and does
                // nothing.
                requests.remove(request.getDownloadId());
            }
        });
        return request.getDownloadId();
    }

    /**
     * Stops the download of that id; its partial file is deleted and its listener told it failed.
     */
    public void cancel(int downloadId) {
        // An unknown or finished id gives null and the call is ignored.
        DownloadRequest request = requests.get(downloadId);
        if (request != null) {
            // A request cancelled while still queued still connects once when its turn comes, then
            // is reported as failed with no file kept.
            request.isCancelled = true;
        }
    }

    private void download(final DownloadRequest request) {
        File file = new File(request.getDestinationURI().getPath());
        int tries = 0;
        // With a retry count of 2, tries run at 0, 1 and 2: three attempts in all, with the wait
        // slept between them.
        while (true) {
            try {
                save(request, file);
                // save returns normally when cancelled, so cancellation is caught here rather than
                // through an exception.
                if (request.isCancelled) {
                    file.delete();
                    failed(request, "Download cancelled");
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            request.getStatusListener().onDownloadComplete(request);
                        }
                    });
                }
                return;
            } catch (IOException e) {
                Log.d("test_download", "Try " + tries + " failed: " + e.toString());
                // Each failed try starts over from byte 0 in a fresh file; a partial file is never
                // resumed.
                file.delete();
                // A cancelled request stops at once instead of sleeping and trying again.
                if (request.isCancelled || tries >= request.getRetryPolicy().getRetryCount()) {
                    failed(request, e.toString());
                    return;
                }
                tries++;
                try {
                    // Sleeps on the worker thread, holding up any request queued behind this one.
                    Thread.sleep(request.getRetryPolicy().getWaitMillis());
                } catch (InterruptedException ie) {
                    // An interrupt ends the request as failed with no further tries.
                    failed(request, ie.toString());
                    return;
                }
            }
        }
    }

    /**
     * Writes the body into the file until it ends or the request is cancelled.
     */
    private void save(final DownloadRequest request, File file) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUri().toString()).openConnection();
        try {
            // Any status other than 200 becomes an IOException and so counts as a failed try.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            // getContentLength gives -1 when the length is unknown or beyond int range; then
            // progress stays 0 and the short-body check below is skipped.
            final long totalBytes = connection.getContentLength();
            // Creates the destination folder if missing; if it still cannot exist, the
            // FileOutputStream below throws an IOException and the try counts as failed.
            file.getParentFile().mkdirs();
            InputStream in = connection.getInputStream();
            // Opening the file truncates any earlier content.
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long downloaded = 0;
                int lastProgress = -1;
                int count;
                while (!request.isCancelled && (count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    downloaded += count;
                    // Copied into a final local because the posted Runnable captures it and runs
                    // later on the main thread.
                    final long downloadedBytes = downloaded;
                    // Whole percent by integer division, e.g. 3,500,000 of 10,000,000 bytes gives
                    // 35; multiplying first in long keeps the precision without overflow.
                    final int progress = totalBytes > 0 ? (int) (downloaded * 100 / totalBytes) : 0;
                    // Posts only when the whole percent changes, so a 10 MB file sends about one
                    // update per percent rather than one per read.
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                request.getStatusListener().onProgress(request, totalBytes, downloadedBytes, progress);
                            }
                        });
                    }
                }
                // A body that ends short of its length failed, whatever the HTTP stack says.
                if (!request.isCancelled && totalBytes > 0 && downloaded < totalBytes) {
                    throw new IOException("Body ended at " + downloaded + " of " + totalBytes + " bytes");
                }
            } finally {
                // The streams are closed on normal exit and on a thrown IOException, before the
                // connection is released.
                out.close();
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Every failure path ends here; onDownloadFailed runs later on the main thread with the
     * message.
     */
    private void failed(final DownloadRequest request, final String errorMessage) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                request.getStatusListener().onDownloadFailed(request, errorMessage);
            }
        });
    }
}
