/*
 * Robolectric tests that run downloads end to end: media served by a local TestServer is loaded
 * into a BrowserActivity list, a row's download button is clicked, and each test waits for
 * BrowserActivity.arr_progress to empty before checking the files in the preference-configured
 * video and music folders and the rows of tbl_download. FileManager, opened on tab 2, shows the
 * running queue, and its stop button plus the Yes confirmation cancels entries. The last test
 * skips the UI and hands DownloadRequests straight to a ThinDownloadManager to count retries.
 * arr_progress is static, so every test must drain it before it ends.
 */
package com.zenravik.videodownloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.zenravik.videodownloader.TestServer.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.zenravik.videodownloader.BrowserTest.Media;
import com.zenravik.videodownloader.downloadmanager.DownloadRequest;
import com.zenravik.videodownloader.downloadmanager.MyDownloadDownloadStatusListenerV1;
import com.zenravik.videodownloader.downloadmanager.RetryPolicy;
import com.zenravik.videodownloader.downloadmanager.ThinDownloadManager;
import com.zenravik.videodownloader.model.GetVideoDownloadBean;
import com.zenravik.videodownloader.model.NotificationClass;
import com.zenravik.videodownloader.view.BrowserActivity;
import com.zenravik.videodownloader.view.FileManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private TestServer server;
    private SQLiteDatabase db;
    private File videos;
    private File music;
    /**
     * Holds the FileManager controller so tearDown can take it through pause, stop and destroy; it
     * stays null in tests that never open one.
     */
    private ActivityController<FileManager> files;

    @Before
    public void setUp() throws Exception {
        BrowserTest.reset();
        db = BrowserTest.tables();
        server = new TestServer();
        // Both folders sit under the app's files directory, with music as a sibling of videos, so
        // onlyFile can list each on its own.
        videos = new File(RuntimeEnvironment.getApplication().getFilesDir(), "My Videos");
        music = new File(videos.getParent(), "Audio");
        // The app reads its target folders from these my_data keys, each written with a trailing
        // separator; commit() writes synchronously, so the values are in place before any activity
        // starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("my_data", 0).edit()
                .putString("path_video", videos.getPath() + File.separator)
                .putString("path_music", music.getPath() + File.separator).commit();
    }

    @After
    public void tearDown() {
        if (files != null) {
            files.pause().stop().destroy();
        }
        server.stop();
    }

    @Test
    public void downloadsIntoTheSettingsFoldersOneAtATimeAndListsThem() throws Exception {
        // A 30 KB clip and a 5000-byte song; because bytes() seeds Random with the length, the two
        // bodies differ and stay the same from run to run.
        byte[] clip = bytes(30 * 1024);
        byte[] song = bytes(5000);
        server.serve("/clip.mp4", "video/mp4", clip);
        server.serve("/song.mp3", "audio/mpeg", song);
        BrowserActivity b = BrowserTest.browser();
        ListView lv = BrowserTest.load(b, server.url("/clip.mp4"));
        BrowserTest.load(b, server.url("/song.mp3"));

        // With check_wifi on, the click only shows the check_wifi toast, and nothing is queued.
        b.getSharedPreferences("my_data", 0).edit().putBoolean("check_wifi", true).commit();
        click(lv, 0, R.id.layout_download);
        assertEquals(b.getString(R.string.check_wifi), ShadowToast.getTextOfLatestToast());
        assertTrue(BrowserActivity.arr_progress.isEmpty());

        b.getSharedPreferences("my_data", 0).edit().putBoolean("check_wifi", false).commit();
        click(lv, 0, R.id.layout_download);
        click(lv, 1, R.id.layout_download);
        // The song is queued behind the clip but has no path yet, which shows that only one
        // download runs at a time.
        assertNull(BrowserActivity.arr_progress.get(1).getPath());
        waitForNoDownloads();
        assertArrayEquals(clip, onlyFile(videos));
        assertArrayEquals(song, onlyFile(music));

        // The list fills after the activity starts, so the test polls until both finished files
        // appear.
        final ListView dl = (ListView) fileManager().findViewById(R.id.listview_dl);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dl.getAdapter() != null && dl.getAdapter().getCount() == 2;
            }
        });
        // The song, listed first, is saved as .mp3 and shows the music image.
        assertTrue(music.listFiles()[0].getName().endsWith(".mp3"));
        ImageView image = (ImageView) row(dl, 0).findViewById(R.id.image);
        assertEquals(R.drawable.play_music, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void cancellingTheRunningDownloadDeletesItAndStartsTheNext() throws Exception {
        Media slow = new Media("video/mp4", bytes(40 * 1024));
        // The server stops sending after 10 KB of the 40 KB until the latch opens, which keeps the
        // clip partly written and still running.
        slow.holdAt = 10 * 1024;
        slow.hold = new CountDownLatch(1);
        byte[] song = bytes(5000);
        server.serve("/song.mp3", "audio/mpeg", song);
        BrowserActivity b = BrowserTest.browser();
        ListView lv = BrowserTest.load(b, server.handle("/clip.mp4", slow));
        BrowserTest.load(b, server.url("/song.mp3"));
        click(lv, 0, R.id.layout_download);
        click(lv, 1, R.id.layout_download);
        // A percent above zero means bytes have reached the disk, so the partial file can be
        // checked.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return BrowserActivity.arr_progress.get(0).getPercent() > 0;
            }
        });
        // Paths are kept as file URIs; parsing and taking getPath() gives the filesystem path.
        File partial = new File(Uri.parse(BrowserActivity.arr_progress.get(0).getPath()).getPath());
        assertTrue(partial.exists());

        ListView rows = (ListView) fileManager().findViewById(R.id.listview_process);
        assertEquals(2, rows.getAdapter().getCount());
        // The row shows the percent, then the total, e.g. "25% … /40 KB".
        assertTrue(BrowserTest.text(row(rows, 0), R.id.txt_percent).matches("\\d+%.*/40 KB"));
        stop(rows, 0);
        // The stop happens while the server is still held; releasing it afterwards lets the
        // blocked response finish so the server can close.
        slow.hold.countDown();
        assertEquals(1, rows.getAdapter().getCount());
        waitForNoDownloads();
        assertTrue(!partial.exists());
        assertEquals(1L, BrowserTest.count(db, "tbl_download"));
        assertArrayEquals(song, onlyFile(music));
        // One GET proves that the cancelled clip was not requested again.
        assertEquals(1, slow.gets.get());
    }

    @Test
    public void cancelBeforeTheFirstByteAndCancelOfAWaitingRow() throws Exception {
        Media late = new Media("video/mp4", bytes(2048));
        // late carries a latch but no holdAt, while second is never held and is only waiting its
        // turn.
        late.hold = new CountDownLatch(1);
        Media second = new Media("video/mp4", bytes(2048));
        byte[] third = bytes(3000);
        server.serve("/c.mp4", "video/mp4", third);
        BrowserActivity b = BrowserTest.browser();
        ListView lv = BrowserTest.load(b, server.handle("/a.mp4", late));
        BrowserTest.load(b, server.handle("/b.mp4", second));
        BrowserTest.load(b, server.url("/c.mp4"));
        for (int i = 0; i < 3; i++) {
            click(lv, i, R.id.layout_download);
        }
        ListView rows = (ListView) fileManager().findViewById(R.id.listview_process);
        // The waiting row is stopped first, then the running one, so second.gets staying 0 shows
        // that a waiting entry that is cancelled never reaches the network.
        stop(rows, 1);
        stop(rows, 0);
        late.hold.countDown();
        waitForNoDownloads();
        // Only c.mp4 finished, so it is the single recorded download and the single file.
        assertEquals(1L, BrowserTest.count(db, "tbl_download"));
        assertArrayEquals(third, onlyFile(videos));
        assertEquals(0, second.gets.get());
    }

    @Test
    public void failedDownloadIsRetriedThenReported() throws Exception {
        Media flaky = new Media("video/mp4", bytes(3000));
        // The first request to flaky fails and the second succeeds, which gives 2 GETs.
        flaky.failures = 1;
        // Every answer breaks off after 1 KB of 4.
        Media broken = new Media("video/mp4", bytes(4096));
        // With RetryPolicy(2, 50), broken is tried once and retried twice, giving 3 GETs that are
        // each cut at 1024 bytes.
        broken.cutAt = 1024;
        new NotificationClass(RuntimeEnvironment.getApplication()); // as each started download has
        MyDownloadDownloadStatusListenerV1 listener = new MyDownloadDownloadStatusListenerV1(RuntimeEnvironment.getApplication());
        ThinDownloadManager manager = new ThinDownloadManager();
        File into = new File(videos, "new");
        for (String name : new String[]{"flaky", "broken"}) {
            GetVideoDownloadBean gb = new GetVideoDownloadBean();
            gb.setPath(Uri.fromFile(new File(into, name + ".mp4")).toString());
            // The entries are added by hand because waitForNoDownloads watches arr_progress; it
            // only ends if the listener removes each entry, whether the download succeeded or
            // finally failed.
            BrowserActivity.arr_progress.add(gb);
            manager.add(new DownloadRequest(Uri.parse(server.handle("/" + name, name.equals("flaky") ? flaky : broken)))
                    .setDestinationURI(Uri.parse(gb.getPath())).setRetryPolicy(new RetryPolicy(2, 50)).setStatusListener(listener));
        }
        waitForNoDownloads();
        assertEquals(2, flaky.gets.get());
        assertEquals(3, broken.gets.get());
        // Only flaky's file remains in the folder, and only the success is recorded in
        // tbl_download.
        assertArrayEquals(flaky.body, onlyFile(into));
        assertEquals(1L, BrowserTest.count(db, "tbl_download"));
    }

    private FileManager fileManager() {
        // Every call builds a new activity on tab 2 and overwrites files, so tearDown only closes
        // the latest one.
        files = Robolectric.buildActivity(FileManager.class, new Intent().putExtra("tab", 2)).setup();
        return files.get();
    }

    private static View row(ListView lv, int i) {
        // A null convertView inflates a new row on each call; the row is not attached to the list,
        // but its click listeners are set up by the adapter.
        return lv.getAdapter().getView(i, null, lv);
    }

    private static void click(ListView lv, int i, int id) {
        row(lv, i).findViewById(id).performClick();
    }

    /** The row's stop button, then Yes. */
    private static void stop(ListView rows, int i) {
        click(rows, i, R.id.img_stop);
        // Presses Yes on the confirmation, then runs whatever the click posted to the main looper.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static byte[] onlyFile(File dir) throws Exception {
        File[] all = dir.listFiles();
        // Fails unless the folder holds exactly one file.
        assertEquals(1, all.length);
        return Files.readAllBytes(all[0].toPath());
    }

    private static byte[] bytes(int n) {
        byte[] b = new byte[n];
        new Random(n).nextBytes(b);
        return b;
    }

    private static void waitForNoDownloads() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return BrowserActivity.arr_progress.isEmpty();
            }
        });
    }
}
