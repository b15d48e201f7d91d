/*
 * Robolectric tests of FileManager's music, video and downloads tabs and of MediaPlayerService.
 * MediaStoreProvider is registered under the "media" authority, so the app's media-store queries
 * run as SQL on an in-memory database that the tests fill through store.db. Each test writes files
 * into the app's files directory, records them in the provider or in tbl_download, opens
 * FileManager, and reads the list rows after laying the list out. Music playback follows a fixed
 * order: bindable registers the service's binder, a tap starts the service, run delivers the start
 * intent, and transport sends next or previous through the session callback. setUp resets the
 * static player and fragment state that the tests share.
 */
package com.zenravik.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.zenravik.videodownloader.fragment.DownloadFragment;
import com.zenravik.videodownloader.fragment.MusicFragment;
import com.zenravik.videodownloader.fragment.VideoFragment;
import com.zenravik.videodownloader.mediamusicplayer.MediaPlayerService;
import com.zenravik.videodownloader.mediamusicplayer.StorageUtil;
import com.zenravik.videodownloader.model.AppPlayer;
import com.zenravik.videodownloader.view.FileManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    /** The device's media store: its video and audio tables, queried with SQL. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * SQLiteDatabase.create(null) opens an in-memory database that is discarded when tearDown
         * closes it.
         */
        SQLiteDatabase db = SQLiteDatabase.create(null);

        @Override
        public boolean onCreate() {
            // The columns carry no types, so SQLite accepts any value; only the column names must
            // match what the app queries.
            db.execSQL("create table video(_display_name, _size, duration, _data, date_added)");
            db.execSQL("create table audio(title, album, artist, _data, duration, _size, is_music)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query(uri.getPathSegments().get(1), projection, selection, args, null, null, order);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private Application app;
    private MediaStoreProvider store;
    private SQLiteDatabase db;
    private TestServer server;

    @Before
    public void setUp() throws Exception {
        BrowserTest.reset();
        FileManager.arr_appplayer = null;
        MediaPlayerService.mediaPlayer = null;
        MediaPlayerService.isLoop = false;
        MediaPlayerService.isRandomnext = false;
        MusicFragment.serviceBound = false;
        MusicFragment.isPlayed = true;
        app = RuntimeEnvironment.getApplication();
        db = BrowserTest.tables();
        // Registers the provider under the "media" authority.
        store = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    @After
    public void tearDown() {
        store.db.close();
        db.close();
        if (server != null) {
            server.stop();
        }
        // These proxy settings are JVM-wide system properties and would outlive the test, so they
        // are cleared after each one.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private File file(String name, int size) throws Exception {
        File f = new File(app.getFilesDir(), name);
        // Writes a zero-filled file, so its length alone drives the size text, e.g. 1536 bytes
        // shows as "1.5 KB".
        Files.write(f.toPath(), new byte[size]);
        return f;
    }

    private void video(File f, long added, int duration) {
        // The columns are name, size, duration in milliseconds, path and date_added; the video
        // lists are ordered by date_added.
        store.db.execSQL("insert into video values (?, ?, ?, ?, ?)", new Object[]{f.getName(), f.length(), duration, f.getPath(), added});
    }

    private void song(File f, String title, int music) {
        // The album and artist are empty and the duration is fixed at 60000 ms; is_music 0 keeps a
        // file out of the music list.
        store.db.execSQL("insert into audio values (?, '', '', ?, 60000, ?, ?)", new Object[]{title, f.getPath(), f.length(), music});
        // Gives ShadowMediaPlayer a 60000 ms duration for this path so the service can load and
        // play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    private void downloaded(File f) {
        // Download paths are stored as file URI strings, the form the app reads back.
        db.execSQL("insert into tbl_download(name, path) values (?, ?)", new Object[]{f.getName(), Uri.fromFile(f).toString()});
    }

    /** Serves the API's example answer to FileManager's player request. */
    private void players() throws Exception {
        server = new TestServer();
        // The answer is read from the stubs folder, relative to the working directory.
        server.serve("/api/ymate/playerInfo", new String(Files.readAllBytes(Paths.get("stubs/videoapp/api/ymate/playerInfo")), "UTF-8"));
        server.useAsProxy();
    }

    private void waitForPlayers(final boolean listed) throws Exception {
        TestServer.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // With true, waits until a player list is loaded; with false, until it has been
                // dropped to null.
                return (FileManager.arr_appplayer != null) == listed;
            }
        });
    }

    private FileManager open(int tab) {
        Intent i = new Intent(app, FileManager.class);
        // A negative tab sends no extra, so FileManager picks its own default tab.
        if (tab >= 0) {
            i.putExtra("tab", tab);
        }
        return Robolectric.buildActivity(FileManager.class, i).setup().get();
    }

    private ListView list(Activity a, int id, final int count) throws Exception {
        final ListView lv = (ListView) a.findViewById(id);
        TestServer.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return lv.getAdapter() != null && lv.getAdapter().getCount() == count;
            }
        });
        return lv;
    }

    private View row(ListView lv, int pos) {
        // An unattached ListView has no children until it is measured and laid out; 480×800 gives
        // it room for every row these tests create.
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 800);
        // Children are indexed from the first visible row, so the position is made relative to it.
        return lv.getChildAt(pos - lv.getFirstVisiblePosition());
    }

    private List<String> texts(ListView lv, int pos, int... ids) {
        List<String> out = new ArrayList<>();
        for (int id : ids) {
            out.add(((TextView) row(lv, pos).findViewById(id)).getText().toString());
        }
        return out;
    }

    private void tap(ListView lv, int pos) {
        // Clicks the laid-out row with its id and runs what the click posted.
        lv.performItemClick(row(lv, pos), pos, lv.getItemIdAtPosition(pos));
        ShadowLooper.idleMainLooper();
    }

    /** Opens the row's QuickAction from R.id.img_more and taps its item. */
    private void menu(ListView lv, int pos, int item) {
        row(lv, pos).findViewById(R.id.img_more).performClick();
        ((ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView()).getChildAt(item).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The path of the player stand-in's latest view over the activity, or null. */
    private String playing(Activity a) {
        ViewGroup content = (ViewGroup) a.findViewById(android.R.id.content);
        View last = content.getChildAt(content.getChildCount() - 1);
        return last instanceof VideoView ? shadowOf((VideoView) last).getVideoPath() : null;
    }

    private boolean notShow() {
        return app.getSharedPreferences("my_data", 0).getBoolean("check_notshow", false);
    }

    /** A service whose binder answers the app's bindService. */
    private ServiceController<MediaPlayerService> bindable() {
        ServiceController<MediaPlayerService> sc = Robolectric.buildService(MediaPlayerService.class);
        // Hands the binder from onBind to any bindService call for MediaPlayerService, so the
        // fragment's connection receives it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class), sc.get().onBind(null));
        return sc;
    }

    /** Runs the service with the intent the app started it with, then delivers the binding. */
    private void run(ServiceController<MediaPlayerService> sc) {
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MediaPlayerService.class.getName(), started.getComponent().getClassName());
        // Creates the service and delivers the captured intent, with flags 0 and start id 1.
        sc.withIntent(started).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField only looks in the object's own class, not in its superclasses.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Taps next or previous. Robolectric's session controller ends at a stand-in binder, so the
     * command is then sent as the system does: to the service's session callback stub.
     */
    private void transport(Activity a, int button, ServiceController<MediaPlayerService> sc) throws Exception {
        a.findViewById(button).performClick();
        Object stub = field(field(sc.get(), "mediaSession"), "mCbStub");
        // Both callbacks take the caller's package name followed by two ints, which are passed as
        // 0.
        Method m = stub.getClass().getDeclaredMethod(button == R.id.next_audio ? "onNext" : "onPrevious", String.class, int.class, int.class);
        m.setAccessible(true);
        m.invoke(stub, app.getPackageName(), 0, 0);
        ShadowLooper.idleMainLooper();
    }

    private String title() {
        return MusicFragment.txt_title_audio.getText().toString();
    }

    private boolean isPlaying() {
        return MediaPlayerService.mediaPlayer.isPlaying();
    }

    @Test
    public void j11_downloadIsListedAndItsMenuSharesPlaysAndDeletes() throws Exception {
        File f = file("1234.mp4", 1536);
        downloaded(f);
        video(f, 100, 65000);
        // With no tab extra, FileManager opens on the Downloads page, index 2.
        FileManager fm = open(-1);
        assertEquals(2, ((ViewPager) fm.findViewById(R.id.viewpager)).getCurrentItem());
        ListView lv = list(fm, R.id.listview_dl, 1);
        list(fm, R.id.listView_video, 1);
        assertEquals(Arrays.asList("1234.mp4", "1.5 KB"), texts(lv, 0, R.id.tv_title, R.id.tv_file_size));

        // Menu item 2 shares: the started intent wraps an ACTION_SEND carrying the store link.
        menu(lv, 0, 2);
        Intent send = shadowOf(fm).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.zenravik.videodownloader", send.getStringExtra(Intent.EXTRA_TEXT));

        menu(lv, 0, 0);
        assertEquals(f.getPath(), playing(fm));

        // Item 1 deletes the file, its tbl_download row, the list row and the VideoFragment entry,
        // and asks the media scanner about the path.
        menu(lv, 0, 1);
        assertFalse(f.exists());
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "tbl_download"));
        assertEquals(0, lv.getAdapter().getCount());
        assertTrue(VideoFragment.mVideoList.isEmpty());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(f.getAbsolutePath()));
    }

    @Test
    public void j12_videosAreListedNewestFirstAndPlayOrDelete() throws Exception {
        // A '#' in a name is part of the file path.
        File old = file("old #1.mp4", 2048), fresh = file("new #2.mp4", 1536);
        video(old, 100, 65000);
        // The durations come out as "02:05" for 125000 ms and "01:05" for 65000 ms; fresh was
        // added later and is listed first.
        video(fresh, 200, 125000);
        ListView lv = list(open(1), R.id.listView_video, 2);
        assertEquals(Arrays.asList("new #2.mp4", "02:05", "1.5 KB"), texts(lv, 0, R.id.tv_title, R.id.txt_duration, R.id.tv_file_size));
        assertEquals(Arrays.asList("old #1.mp4", "01:05", "2 KB"), texts(lv, 1, R.id.tv_title, R.id.txt_duration, R.id.tv_file_size));

        tap(lv, 1);
        assertEquals(old.getPath(), playing((Activity) lv.getContext()));

        // Deletes row 0, the fresh file, and leaves old as the single row.
        menu(lv, 0, 1);
        assertFalse(fresh.exists());
        assertTrue(old.exists());
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals(Arrays.asList("old #1.mp4"), texts(lv, 0, R.id.tv_title));
    }

    @Test
    public void j13_songTapStartsTheServiceAndTheBarDrivesIt() throws Exception {
        File a = file("a.mp3", 1536), b = file("b #2.mp3", 2048);
        song(b, "Beta", 1);
        song(a, "Alpha", 1);
        // ring.ogg has is_music 0 and stays out of the list, so only two rows appear, with Alpha
        // first although its row was inserted second.
        song(file("ring.ogg", 10), "Ring", 0);
        FileManager fm = open(0);
        ListView lv = list(fm, R.id.listview_music, 2);
        assertEquals(Arrays.asList("Alpha", "01:00", "1.5 KB"), texts(lv, 0, R.id.txt_title_music, R.id.txt_duration, R.id.txt_size_music));
        // The player sheet stays hidden until a song is started.
        assertEquals(View.GONE, fm.findViewById(R.id.bottomsheet_musicplayer).getVisibility());

        ServiceController<MediaPlayerService> sc = bindable();
        // The binding has to be registered before the tap, because the tap both starts and binds
        // the service.
        tap(lv, 1);
        run(sc);
        assertEquals(View.VISIBLE, fm.findViewById(R.id.bottomsheet_musicplayer).getVisibility());
        // The service received the two-song list, with index 1 (Beta) as the current track.
        assertEquals(2, new StorageUtil(app).loadAudio().size());
        assertEquals(1, new StorageUtil(app).loadAudioIndex());
        assertTrue(MusicFragment.serviceBound && isPlaying());
        assertEquals("Beta", title());
        assertEquals(DataSource.toDataSource(b.getPath()), shadowOf(MediaPlayerService.mediaPlayer).getDataSource());

        fm.findViewById(R.id.img_play).performClick();
        assertFalse(isPlaying());
        fm.findViewById(R.id.img_play).performClick();
        assertTrue(isPlaying());
        // Next from the last of two tracks wraps to Alpha, and previous goes back to Beta.
        transport(fm, R.id.next_audio, sc);
        assertEquals("Alpha", title());
        transport(fm, R.id.prev_audio, sc);
        assertEquals("Beta", title());
        tap(lv, 0);
        assertEquals("Alpha", title());
        fm.findViewById(R.id.repeat_audio).performClick();
        assertTrue(MediaPlayerService.mediaPlayer.isLooping());

        // The poller sets the bar in seconds without seeking; a user's move seeks.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        SeekBar seek = (SeekBar) fm.findViewById(R.id.seekbar_progress);
        // The bar counts seconds, so a 60000 ms track gives a maximum of 60.
        assertEquals(60, seek.getMax());
        seek.setProgress(10);
        assertTrue(MediaPlayerService.mediaPlayer.getCurrentPosition() < 5000);
        seek.setKeyProgressIncrement(30);
        // A right key with an increment of 30 is a user move; from progress p it should seek to (p
        // + 30) × 1000 ms, within one second.
        int target = (seek.getProgress() + 30) * 1000;
        seek.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        ShadowLooper.idleMainLooper();
        int position = MediaPlayerService.mediaPlayer.getCurrentPosition();
        assertTrue(position >= target && position < target + 1000);

        menu(lv, 1, 0);
        Intent view = shadowOf(fm).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(b), view.getData());
        assertEquals("audio/*", view.getType());

        menu(lv, 1, 1);
        assertFalse(b.exists());
        assertEquals(1, lv.getAdapter().getCount());
    }

    @Test
    public void j14_missingPlayerAsksOnceThenPlays() throws Exception {
        File a = file("a.mp4", 100), b = file("b.mp4", 100), c = file("c.mp4", 100);
        // a has the later date_added, so it is row 0.
        video(a, 200, 1000);
        video(b, 100, 1000);
        downloaded(c);
        players();
        FileManager fm = open(1);
        waitForPlayers(true);
        ListView lv = list(fm, R.id.listView_video, 2);
        ListView dl = list(fm, R.id.listview_dl, 1);

        tap(lv, 0);
        Dialog d = ShadowDialog.getLatestDialog();
        assertNull(playing(fm));
        assertEquals("Play every video format with the recommended player.", ((TextView) d.findViewById(R.id.txt_message)).getText().toString());
        assertEquals("VLC media player", ((TextView) d.findViewById(R.id.txt_nameapp)).getText().toString());
        // Install opens the market page that the served player info names.
        d.findViewById(R.id.btn_install).performClick();
        Intent install = shadowOf(fm).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("market://details?id=org.videolan.vlc", install.getDataString());
        d.findViewById(R.id.ck_not_show).performClick();
        assertTrue(notShow());
        d.findViewById(R.id.img_close).performClick();
        assertFalse(d.isShowing());
        // Closing the dialog still plays the video that was tapped.
        assertEquals(a.getPath(), playing(fm));

        tap(lv, 1);
        // With check_notshow set, the next tap plays at once and shows no dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(b.getPath(), playing(fm));

        // The Downloads row menu's dialog saves the box too.
        app.getSharedPreferences("my_data", 0).edit().putBoolean("check_notshow", false).commit();
        menu(dl, 0, 0);
        d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.ck_not_show).performClick();
        assertTrue(notShow());
        d.findViewById(R.id.img_close).performClick();
        menu(dl, 0, 0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(c.getPath(), playing(fm));
    }

    @Test
    public void fileManagerOpensOnTheNamedTabAndDropsAnEmptyOrFailedPlayerList() throws Exception {
        server = new TestServer();
        server.serve("/api/ymate/playerInfo", "[]");
        server.useAsProxy();
        // The list is pre-filled so the wait below only ends once the empty "[]" answer has
        // cleared it.
        FileManager.arr_appplayer = new ArrayList<>(Arrays.asList(new AppPlayer()));
        FileManager fm = open(0);
        assertEquals(0, ((ViewPager) fm.findViewById(R.id.viewpager)).getCurrentItem());
        // Each newInstance() returns a fragment that is already added, the same instances the
        // pager shows.
        assertTrue(MusicFragment.newInstance().isAdded() && VideoFragment.newInstance().isAdded() && DownloadFragment.newInstance().isAdded());
        waitForPlayers(false);

        // After TestServer.noApi(), the request fails, and the pre-filled list is again dropped to
        // null.
        TestServer.noApi();
        FileManager.arr_appplayer = new ArrayList<>(Arrays.asList(new AppPlayer()));
        open(-1);
        waitForPlayers(false);
    }

    @Test
    public void downloadsSkipMissingFilesAndKeepFilesOver2GB() throws Exception {
        File big = new File(app.getFilesDir(), "1.mp4");
        RandomAccessFile sparse = new RandomAccessFile(big, "rw");
        // 3L << 30 is 3,221,225,472 bytes, a sparse file that shows as "3 GB" with no data
        // written.
        sparse.setLength(3L << 30);
        sparse.close();
        downloaded(big);
        // 2.mp4 is never created, so its row is left out of the list.
        downloaded(new File(app.getFilesDir(), "2.mp4"));
        downloaded(file("3.mp4", 100));
        ListView lv = list(open(2), R.id.listview_dl, 2);
        // The rows that remain come out in reverse insertion order, 3.mp4 before 1.mp4.
        assertEquals(Arrays.asList("3.mp4"), texts(lv, 0, R.id.tv_title));
        assertEquals(Arrays.asList("1.mp4", "3 GB"), texts(lv, 1, R.id.tv_title, R.id.tv_file_size));
    }

    @Test
    public void musicServiceWrapsShufflesFollowsTrackEndsAndTheListAfterDelete() throws Exception {
        List<String> titles = Arrays.asList("A", "B", "C");
        for (String t : titles) {
            song(file(t + ".mp3", 100), t, 1);
        }
        FileManager fm = open(0);
        ListView lv = list(fm, R.id.listview_music, 3);
        ServiceController<MediaPlayerService> sc = bindable();
        // Row 2 is C, the last track, so the first next wraps to A.
        tap(lv, 2);
        run(sc);
        transport(fm, R.id.next_audio, sc);
        assertEquals("A", title());

        // Paused, then skipped: the new track plays and the button pauses it again.
        fm.findViewById(R.id.img_play).performClick();
        transport(fm, R.id.next_audio, sc);
        assertEquals("B", title());
        assertTrue(isPlaying());
        fm.findViewById(R.id.img_play).performClick();
        assertFalse(isPlaying());
        fm.findViewById(R.id.img_play).performClick();

        // A track that ends is followed by the next; with repeat it plays again.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertEquals("C", title());
        fm.findViewById(R.id.repeat_audio).performClick();
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertEquals("C", title());
        assertTrue(isPlaying());
        fm.findViewById(R.id.repeat_audio).performClick();

        // Shuffle reaches every song, and not only in list order.
        fm.findViewById(R.id.audio_random).performClick();
        Set<String> seen = new HashSet<>();
        boolean jumped = false;
        for (int i = 0; i < 60; i++) {
            int before = titles.indexOf(title());
            transport(fm, R.id.next_audio, sc);
            seen.add(title());
            // In list order the next index is (before + 1) % 3, e.g. A (0) goes to B (1); any
            // other result counts as a shuffle jump.
            jumped |= (before + 1) % 3 != titles.indexOf(title());
        }
        assertEquals(3, seen.size());
        assertTrue(jumped);
        fm.findViewById(R.id.audio_random).performClick();

        // After a delete, a tap plays the tapped song of the shortened list.
        menu(lv, 1, 1);
        tap(lv, 1);
        assertEquals("C", title());

        MediaPlayer player = MediaPlayerService.mediaPlayer;
        // Destroying the service releases the player into the END state and clears the static
        // field.
        sc.destroy();
        assertNull(MediaPlayerService.mediaPlayer);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }
}
