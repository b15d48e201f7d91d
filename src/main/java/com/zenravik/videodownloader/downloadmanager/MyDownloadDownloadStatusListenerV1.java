/*
 * Receives the callbacks of ThinDownloadManager, which posts each through a main-looper Handler,
 * so they run on the main thread and can touch the static lists and flags of BrowserActivity,
 * ProgressAdapter, NotificationClass and DownloadFragment directly. Each callback finds the
 * arr_progress entry whose path equals the request's destination URI string. Completion and
 * failure both drop that entry and then call startNext, which turns the first waiting entry into a
 * new request; this chaining keeps downloads going one after another.
 */
package com.zenravik.videodownloader.downloadmanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zenravik.videodownloader.adapter.DownloadFileAdapter;
import com.zenravik.videodownloader.adapter.DownloadsGridAdapter;
import com.zenravik.videodownloader.adapter.ProgressAdapter;
import com.zenravik.videodownloader.fragment.DownloadFragment;
import com.zenravik.videodownloader.model.GetVideoDownloadBean;
import com.zenravik.videodownloader.model.NotificationClass;
import com.zenravik.videodownloader.model.SingleMediaScanner;
import com.zenravik.videodownloader.view.BrowserActivity;

import java.io.File;

/**
 * Follows the downloads in BrowserActivity.arr_progress: progress into its entry and the
 * notification, a finished file into tbl_download, then the next waiting entry is started.
 */
public class MyDownloadDownloadStatusListenerV1 {
    private Context mcontext;
    private SQLiteDatabase db;
    /**
     * Starts waiting entries the way its own rows start one; set by BrowserActivity.
     */
    public DownloadFileAdapter downloadFileAdapter;

    public MyDownloadDownloadStatusListenerV1(Context context) {
        mcontext = context;
        db = context.openOrCreateDatabase("muvidownloader.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
    }

    public void onProgress(DownloadRequest request, long totalBytes, long downloadedBytes, int progress) {
        GetVideoDownloadBean gb = findEntry(request);
        if (gb != null) {
            gb.setPercent(progress);
            // When no entry matches, only the shared notification and flag fields below are
            // updated.
            gb.setByteDownloaded(DownloadsGridAdapter.getFileSize(downloadedBytes) + "/" + DownloadsGridAdapter.getFileSize(totalBytes));
        }
        // Single-element static arrays: each call overwrites the previous values, whichever
        // download sent them.
        NotificationClass.progress_download[0] = progress;
        NotificationClass.totalBytes_pre[0] = totalBytes;
        ProgressAdapter.idDownloading = request.getDownloadId();
        BrowserActivity.isDownloaded = true;
    }

    public void onDownloadComplete(DownloadRequest request) {
        File file = new File(request.getDestinationURI().getPath());
        // Records the file name and the full destination URI string, not the bare path; the values
        // are bound as parameters, so quotes in a file name do not break the statement.
        db.execSQL("insert into tbl_download(name, path) values (?, ?)", new Object[]{file.getName(), request.getDestinationURI().toString()});
        BrowserActivity.arr_progress.remove(findEntry(request));
        new SingleMediaScanner(mcontext, file);
        DownloadFragment.isReFresh = true;
        startNext();
    }

    public void onDownloadFailed(DownloadRequest request, String errorMessage) {
        Log.d("test_download", "Failed: " + errorMessage);
        BrowserActivity.arr_progress.remove(findEntry(request));
        startNext();
    }

    /**
     * Linear search by destination URI string; returns the first match or null, so two entries
     * with the same path both resolve to the first.
     */
    private GetVideoDownloadBean findEntry(DownloadRequest request) {
        for (GetVideoDownloadBean gb : BrowserActivity.arr_progress) {
            if (request.getDestinationURI().toString().equals(gb.getPath())) {
                return gb;
            }
        }
        return null;
    }

    /**
     * The first waiting entry, one with no path yet, starts in its place.
     */
    private void startNext() {
        // Cleared first so it stays false when no entry is waiting and the queue has drained.
        BrowserActivity.isDownloaded = false;
        for (int i = 0; i < BrowserActivity.arr_progress.size(); i++) {
            GetVideoDownloadBean waiting = BrowserActivity.arr_progress.get(i);
            // A null path marks an entry not yet handed to the download manager.
            if (waiting.getPath() == null) {
                BrowserActivity.arr_progress.remove(i);
                // The waiting entry is removed before this call, so once addRequestDownload
                // appends the started one the list holds it only once; the quality string's two
                // parts around "/" become the last two arguments.
                DownloadRequest next = downloadFileAdapter.addRequestDownload(waiting.getLink() + "", waiting.getTitle() + "", waiting.getQuality().split("/")[0], waiting.getQuality().split("/")[1]);
                // addRequestDownload appends the started entry; it goes back where the waiting one was.
                BrowserActivity.arr_progress.add(i, BrowserActivity.arr_progress.remove(BrowserActivity.arr_progress.size() - 1));
                // The returned id is kept in BrowserActivity.downloadId1 and
                // ProgressAdapter.idDownloading, which onProgress then sets from each request.
                BrowserActivity.downloadId1 = BrowserActivity.thin_downloadmanager.add(next);
                BrowserActivity.isDownloaded = true;
                ProgressAdapter.idDownloading = BrowserActivity.downloadId1;
                // Starts the notification at zero for the new title.
                new NotificationClass(mcontext).CustomNotification(0, 0, waiting.getTitle(), "");
                // Only one waiting entry is started per finished or failed download.
                return;
            }
        }
    }
}
