/*
 * Robolectric tests that drive BrowserActivity and IntentFilterVideoPlayer through their real
 * views, calling the WebView client's callbacks by hand in place of real page loads. Each test
 * starts with reset, which clears the app's statics, and tables, which builds the schema
 * MainActivity would; a TestServer answers the media requests. load is the key helper: it fires
 * onLoadResource for each URL, waits until the AsyncTask pool has finished that many tasks, then
 * runs the main looper so FindMedia's results reach the list. Media serves a file with
 * controllable headers, failures, pauses and truncation.
 */
package com.zenravik.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.design.widget.BottomSheetBehavior;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.zenravik.videodownloader.adapter.HistoryAdapter;
import com.zenravik.videodownloader.adapter.ProgressAdapter;
import com.zenravik.videodownloader.fragment.DownloadFragment;
import com.zenravik.videodownloader.fragment.MusicFragment;
import com.zenravik.videodownloader.fragment.VideoFragment;
import com.zenravik.videodownloader.model.BookmarkBean;
import com.zenravik.videodownloader.model.HistoryBean;
import com.zenravik.videodownloader.utils.URL_CONSTANT;
import com.zenravik.videodownloader.view.BrowserActivity;
import com.zenravik.videodownloader.view.IntentFilterVideoPlayer;
import com.zenravik.videodownloader.view.MainActivity;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    private TestServer server;
    private SQLiteDatabase db;

    /**
     * Statics are cleared before the tables and server exist, so nothing left by an earlier test
     * changes this one.
     */
    @Before
    public void setUp() throws Exception {
        reset();
        db = tables();
        server = new TestServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void opensAddressesAndWordsAndRecordsHistoryAndBookmarks() throws Exception {
        // Set before the activity is built, since onCreate opens it once.
        BrowserActivity.link = "example.com/watch";
        BrowserActivity a = browser();
        WebView w = web(a);
        assertEquals("http://example.com/watch", shadowOf(w).getLastLoadedUrl());
        String search = URL_CONSTANT.LINK_GOOGLE_SEARCH + "funny+cats";
        // Words that are not an address are searched, with the space encoded as '+'.
        assertEquals(search, type(a, "funny cats"));
        // Nothing fires page callbacks on its own here, so onPageFinished is called directly with
        // the search URL.
        shadowOf(w).getWebViewClient().onPageFinished(w, search);
        // One row with that link and the WebView's title shows the insert and its bound values.
        assertEquals(1L, count(db, "tbl_history where link=? and title=?", search, w.getTitle()));
        assertTrue(BrowserActivity.isRefreshHistory);

        // The row opens its page again, which history already has.
        HistoryBean h = new HistoryBean();
        h.setLink(search);
        ArrayList<HistoryBean> rows = new ArrayList<>();
        rows.add(h);
        // The click has to raise HistoryAdapter.isUrlHistory and start BrowserActivity; both
        // follow from the checks below.
        new HistoryAdapter(a, 0, rows, db).getView(0, null, null).performClick();
        // The next browser is built from the exact intent the click started.
        BrowserActivity again = Robolectric.buildActivity(BrowserActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        WebView w2 = web(again);
        shadowOf(w2).getWebViewClient().onPageFinished(w2, shadowOf(w2).getLastLoadedUrl());
        // Still one row: the finished page took the skip branch, which also lowered the flag.
        assertEquals(1L, count(db, "tbl_history"));
        assertFalse(HistoryAdapter.isUrlHistory);

        SharedPreferences pre = a.getSharedPreferences("my_data", 0);
        // commit writes synchronously, so the menu handler reads this one-entry list.
        pre.edit().putString("arr_bookmark", "[{\"title\":\"Old\",\"link\":\"http://old.example\"}]").commit();
        shadowOf(a).clickMenuItem(R.id.bookmark);
        ArrayList<BookmarkBean> marks = new Gson().fromJson(pre.getString("arr_bookmark", null), new TypeToken<ArrayList<BookmarkBean>>() {}.getType());
        // The old entry stays first and the current page is appended at index 1.
        assertEquals(2, marks.size());
        assertEquals(search, marks.get(1).getLink());
        assertEquals(w.getTitle(), marks.get(1).getTitle());
        assertTrue(BrowserActivity.isReloadBookmark);
    }

    @Test
    public void addressBoxKeepsSchemesEncodesWordsAndFallsBackToGoogle() throws Exception {
        BrowserActivity a = browser();
        // A link in the query is no scheme of the address itself.
        assertEquals("http://example.com/go?to=http://x.org", type(a, "example.com/go?to=http://x.org"));
        assertEquals("HTTPS://Example.com/v", type(a, "HTTPS://Example.com/v"));
        // The box text is trimmed before encoding: '+' becomes %2B, '&' becomes %26 and spaces
        // become '+'.
        assertEquals(URL_CONSTANT.LINK_GOOGLE_SEARCH + "c%2B%2B+%26+go", type(a, " c++ & go "));
        // Blank input trims to empty and opens the Google home page.
        assertEquals(URL_CONSTANT.LINK_GOOGLE, type(a, "   "));
    }

    @Test
    public void listsEachMediaFileOnceWithNameSizeAndType() throws Exception {
        // 3072 bytes, shown below as 3 KB.
        server.serve("/v/clip.mp4", "video/mp4", new byte[3072]);
        server.serve("/page.html", "text/html", "<html></html>".getBytes());
        BrowserActivity a = browser();
        // A peek height of 0 keeps the sheet hidden until a file is found.
        assertEquals(0, BrowserActivity.behavior.getPeekHeight());
        String clip = server.url("/v/clip.mp4");
        // The clip twice plus an HTML page: the page fails the type check and the repeat fails the
        // link check, leaving one row.
        ListView lv = load(a, clip, server.url("/page.html"), clip);
        assertEquals(1, lv.getAdapter().getCount());
        View row = lv.getAdapter().getView(0, null, lv);
        // The row's title shows the file name from the path.
        assertEquals("clip.mp4", text(row, R.id.txt_titlefile));
        assertEquals("Size: 3 KB", text(row, R.id.txt_sizefile));
        assertEquals("Type: video/mp4", text(row, R.id.txt_qualityfile));
        // Finding the file expanded the sheet.
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BrowserActivity.behavior.getState());
    }

    @Test
    public void mediaOfLargeOrUnknownSizeAndTypeParameters() throws Exception {
        Media big = new Media("video/x-matroska", new byte[0]);
        // 3 × 1024³ bytes, past the int range; reading the header as a long keeps it intact.
        big.length = "3221225472";
        Media song = new Media("audio/mpeg; charset=binary", new byte[0]);
        // No Content-Length header at all, so the size stays -1.
        song.length = null;
        BrowserActivity a = browser();
        ListView lv = load(a, server.handle("/big.mkv", big));
        load(a, server.handle("/song", song));
        View row = lv.getAdapter().getView(0, null, lv);
        // 3221225472 bytes read as 3 GB.
        assertEquals("Size: 3 GB", text(row, R.id.txt_sizefile));
        // The same row view shows the next file, whose size is unknown.
        row = lv.getAdapter().getView(1, row, lv);
        assertEquals("song", text(row, R.id.txt_titlefile));
        // An unknown size leaves the size text empty, even on a reused view.
        assertEquals("", text(row, R.id.txt_sizefile));
        // The charset parameter is cut, and audio/mpeg maps to the mp3 extension.
        assertEquals("Type: audio/mp3", text(row, R.id.txt_qualityfile));
    }

    @Test
    public void streamHandsTheLinkToTheAppsOwnPlayer() throws Exception {
        server.serve("/clip.mp4", "video/mp4", new byte[100]);
        BrowserActivity a = browser();
        String link = server.url("/clip.mp4");
        ListView lv = load(a, link);
        // The stream control of the first row is clicked.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.layout_stream).performClick();
        Intent it = shadowOf(a).getNextStartedActivity();
        assertEquals("video/mp4", it.getType());
        // The typed intent resolves to the app's own player rather than another app.
        assertEquals(IntentFilterVideoPlayer.class.getName(), a.getPackageManager().resolveActivity(it, 0).activityInfo.name);
        // The player started from that intent plays the remote link unchanged.
        assertEquals(link, playing(Robolectric.buildActivity(IntentFilterVideoPlayer.class, it).setup().get()));
    }

    @Test
    public void playerPlaysAFileByItsPathAndBackOpensMain() {
        // A file URI plays by its decoded path, with %20 becoming a space.
        IntentFilterVideoPlayer p = player("file:///sdcard/Movies/my%20clip.mp4");
        assertEquals("/sdcard/Movies/my clip.mp4", playing(p));
        p.onBackPressed();
        // With isOpenMain false after reset, back opens MainActivity before finishing.
        assertEquals(MainActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
        assertTrue(p.isFinishing());
    }

    @Test
    public void playerPlaysOtherLinksAsGivenAndBackOnlyLeaves() {
        // A host without a dotted name and a content URI are links too, not file paths.
        assertEquals("http://media-box:8080/v.mp4", playing(player("http://media-box:8080/v.mp4")));
        String content = "content://media/external/video/media/7";
        IntentFilterVideoPlayer p = player(content);
        assertEquals(content, playing(p));
        // With the launcher marked open, back only finishes.
        MainActivity.isOpenMain = true;
        p.onBackPressed();
        assertNull(shadowOf(p).getNextStartedActivity());
        assertTrue(p.isFinishing());

        MainActivity.isOpenMain = false;
        // Back while playing only stops the video.
        p = player("https://example.com/v.mp4");
        VideoView v = video(p);
        // Simulates the video becoming ready, so back now finds it playing.
        shadowOf(v).getOnPreparedListener().onPrepared(null);
        p.onBackPressed();
        // Back removed the VideoView from its parent and cleared isPlayed.
        assertNull(v.getParent());
        assertFalse(JCVideoPlayerStandard.isPlayed);
        assertNull(shadowOf(p).getNextStartedActivity());
        assertTrue(p.isFinishing());
    }

    /**
     * Types text as a user would and returns the URL the WebView was last told to load.
     */
    private String type(BrowserActivity a, String text) {
        EditText edt = (EditText) a.findViewById(R.id.edt_url);
        edt.setText(text);
        edt.onEditorAction(EditorInfo.IME_ACTION_GO);
        return shadowOf(web(a)).getLastLoadedUrl();
    }

    /**
     * from is appended after "select count(*) from", so it may carry a where clause whose ? marks
     * take args.
     */
    static long count(SQLiteDatabase db, String from, String... args) {
        return DatabaseUtils.longForQuery(db, "select count(*) from " + from, args);
    }

    private static WebView web(Activity a) {
        return (WebView) a.findViewById(R.id.webview);
    }

    /**
     * A view intent typed video/mp4, as another app would send.
     */
    private static IntentFilterVideoPlayer player(String uri) {
        Intent it = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(uri), "video/mp4");
        return Robolectric.buildActivity(IntentFilterVideoPlayer.class, it).setup().get();
    }

    /**
     * The player's VideoView is the last child of the content view.
     */
    private static VideoView video(Activity a) {
        ViewGroup content = (ViewGroup) a.findViewById(android.R.id.content);
        return (VideoView) content.getChildAt(content.getChildCount() - 1);
    }

    private static String playing(Activity a) {
        return shadowOf(video(a)).getVideoPath();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Clears the app's statics that outlive a test. */
    static void reset() throws Exception {
        TestServer.noApi();
        BrowserActivity.arr_progress.clear();
        BrowserActivity.link = "";
        BrowserActivity.isActive = false;
        BrowserActivity.isDownloaded = false;
        BrowserActivity.isRefreshHistory = false;
        BrowserActivity.isReloadBookmark = false;
        // Null, so the next onCreate builds a fresh download manager.
        BrowserActivity.thin_downloadmanager = null;
        HistoryAdapter.isUrlHistory = false;
        JCVideoPlayerStandard.isPlayed = false;
        MainActivity.isOpenMain = false;
        ProgressAdapter.idDownloading = -1;
        DownloadFragment.isReFresh = false;
        // The fragments' static instance fields are cleared by reflection; setAccessible reaches
        // them whatever their access.
        for (Class<?> c : new Class<?>[]{DownloadFragment.class, MusicFragment.class, VideoFragment.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** The tables the browser and downloads use, as MainActivity makes them. */
    static SQLiteDatabase tables() {
        // Mode 0 is MODE_PRIVATE; tbl_bookmark is not made.
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("muvidownloader.db", 0, null);
        db.execSQL("create table if not exists tbl_history(id integer primary key autoincrement, title text, link text)");
        db.execSQL("create table if not exists tbl_download(id integer primary key autoincrement, name text, path text)");
        return db;
    }

    static BrowserActivity browser() {
        return Robolectric.buildActivity(BrowserActivity.class).setup().get();
    }

    /** The page loads these resources, told as the WebView tells them; returns the sheet's list once all are looked at. */
    static ListView load(BrowserActivity a, String... urls) throws Exception {
        final ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Target count: if 4 tasks had finished and 3 URLs are passed in, the wait ends once 7
        // have finished and none is running.
        final long done = pool.getCompletedTaskCount() + urls.length;
        WebView w = web(a);
        for (String url : urls) {
            // Each call starts one FindMedia task on the pool.
            shadowOf(w).getWebViewClient().onLoadResource(w, url);
        }
        TestServer.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pool.getCompletedTaskCount() >= done && pool.getActiveCount() == 0;
            }
        });
        // Runs the onPostExecute calls that the finished tasks posted to the main thread.
        ShadowLooper.idleMainLooper();
        return (ListView) a.findViewById(R.id.lv_file);
    }

    /**
     * A media file: HEAD tells the type and the length (none when null); GET fails with 500 for
     * the first failures requests, else sends the body in 1 KB chunks, holding at holdAt bytes
     * until hold is released, and closing at cutAt bytes.
     */
    static class Media implements HttpHandler {
        final String type;
        final byte[] body;
        String length;
        int failures;
        int holdAt;
        /**
         * No cut by default, so the whole body is sent.
         */
        int cutAt = Integer.MAX_VALUE;
        /**
         * A zero count makes await return at once, so holdAt's default of 0 does not pause the
         * first chunk unless a test swaps in its own latch.
         */
        CountDownLatch hold = new CountDownLatch(0);
        final AtomicInteger gets = new AtomicInteger();

        Media(String type, byte[] body) {
            this.type = type;
            this.body = body;
            // By default the HEAD length matches the body.
            length = "" + body.length;
        }

        @Override
        public void handle(HttpExchange ex) throws IOException {
            ex.getResponseHeaders().set("Content-Type", type);
            if (ex.getRequestMethod().equals("HEAD")) {
                if (length != null) {
                    ex.getResponseHeaders().set("Content-Length", length);
                }
                // -1 tells the server no body follows.
                ex.sendResponseHeaders(200, -1);
            } else if (gets.incrementAndGet() <= failures) {
                ex.sendResponseHeaders(500, -1);
            } else {
                ex.sendResponseHeaders(200, body.length);
                // Chunks of up to 1024 bytes: a 2500-byte body goes out as 1024, 1024 and 452;
                // with cutAt 2048 only the first two go, short of the declared length.
                for (int i = 0; i < Math.min(body.length, cutAt); i += 1024) {
                    // Only chunk starts are checked, so a pause happens only when holdAt is a
                    // multiple of 1024 below both limits.
                    if (i == holdAt) {
                        try {
                            // Waits at most 20 seconds, then keeps sending either way.
                            hold.await(20, TimeUnit.SECONDS);
                        } catch (InterruptedException e) {
                            throw new IOException(e);
                        }
                    }
                    ex.getResponseBody().write(body, i, Math.min(1024, body.length - i));
                    ex.getResponseBody().flush();
                }
            }
            ex.close();
        }
    }
}
