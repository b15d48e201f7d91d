/*
 * Robolectric tests of MainActivity's home screen: the database tables it creates, the drawer
 * built from three fixed entries plus the categories the API returns, the update dialog,
 * bookmarks, history and DynamicAdapter. A TestServer answers the API paths; tests that call
 * useAsProxy get the served answers, while the first test, which does not, sees the API as down.
 * Static fields on MainActivity, HomeFragment, HistoryAdapter and BrowserActivity carry state from
 * screen to screen. setUp resets the ones the tests assert on, and the tests read
 * BrowserActivity.link to learn which page a tap opened.
 */
package com.zenravik.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenravik.videodownloader.adapter.DynamicAdapter;
import com.zenravik.videodownloader.adapter.HistoryAdapter;
import com.zenravik.videodownloader.fragment.HomeFragment;
import com.zenravik.videodownloader.view.BrowserActivity;
import com.zenravik.videodownloader.view.FileManager;
import com.zenravik.videodownloader.view.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private TestServer server;

    @Before
    public void setUp() throws Exception {
        BrowserTest.reset();
        // Clearing arr_bookmark makes the next activity read the bookmarks again, and the two
        // HomeFragment flags start false because tests assert on them.
        MainActivity.arr_bookmark = null;
        HomeFragment.isShowClose = false;
        HomeFragment.isSaveDB = false;
        server = new TestServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private MainActivity start() {
        // setup() takes a new instance through create, start and resume, so a second call acts as
        // a fresh launch that reloads its stored state.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static ListView drawer(final MainActivity activity) throws Exception {
        final ListView lv = (ListView) activity.findViewById(R.id.lv_drawer);
        // The drawer adapter is set only after the API call has answered or failed, so the test
        // polls for it.
        TestServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return lv.getAdapter() != null;
            }
        });
        return lv;
    }

    private static ArrayList<String> titles(ListView lv) {
        ArrayList<String> titles = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Concatenating with an empty string uses each item's toString(), which the assertions
            // compare against the entry titles.
            titles.add("" + lv.getAdapter().getItem(i));
        }
        return titles;
    }

    private static Intent nextStarted() {
        // Each call consumes the oldest activity start that has not been read yet, so the calls
        // must follow the order of the taps.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void opensHomeWithTablesAndFixedDrawerWhenApiIsDown() throws Exception {
        MainActivity activity = start();
        assertTrue(MainActivity.isOpenMain);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
        assertEquals(View.GONE, activity.findViewById(R.id.layout_bookmark).getVisibility());
        // Lists every table whose name starts with tbl_, sorted by name.
        Cursor cursor = activity.openOrCreateDatabase("muvidownloader.db", 0, null)
                .rawQuery("select name from sqlite_master where type='table' and name like 'tbl_%' order by name", null);
        ArrayList<String> tables = new ArrayList<>();
        while (cursor.moveToNext()) {
            tables.add(cursor.getString(0));
        }
        assertEquals(Arrays.asList("tbl_bookmark", "tbl_download", "tbl_history"), tables);
        assertEquals(Arrays.asList("Music", "Video", "Downloads"), titles(drawer(activity)));
    }

    @Test
    public void drawerListsApiCategoriesAndOpensThem() throws Exception {
        // Two API categories, which follow the three fixed entries at positions 3 and 4.
        server.serve("/api/ymate/product", "[{\"name\":\"Films\",\"url\":\"https://example.org/films\",\"link_image\":\"\"},"
                + "{\"name\":\"Songs\",\"url\":\"https://example.org/songs\",\"link_image\":\"\"}]");
        server.useAsProxy();
        MainActivity activity = start();
        final ListView lv = drawer(activity);
        assertEquals(Arrays.asList("Music", "Video", "Downloads", "Films", "Songs"), titles(lv));

        // Position 4 is "Songs"; the tap starts BrowserActivity and puts the category URL in the
        // static link field.
        lv.performItemClick(null, 4, 4);
        assertEquals(BrowserActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("https://example.org/songs", BrowserActivity.link);

        // Position 1 ("Video") opens FileManager with tab extra 1.
        lv.performItemClick(null, 1, 1);
        Intent intent = nextStarted();
        assertEquals(FileManager.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("tab", -1));
    }

    @Test
    public void drawerKeepsFixedEntriesOnABadAnswer() throws Exception {
        // A non-JSON body must not break the drawer or clear the fixed entries.
        server.serve("/api/ymate/product", "<html>Sign in to this network</html>");
        server.useAsProxy();
        assertEquals(Arrays.asList("Music", "Video", "Downloads"), titles(drawer(start())));
    }

    /**
     * Serves the given check-update answer, launches the app and waits for the first dialog it
     * shows.
     */
    private Dialog updateDialog(String answer) throws Exception {
        server.serve("/api/videoGP/checkUpdate", answer);
        server.useAsProxy();
        start();
        TestServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void forcedUpdateShowsVersionAndCannotBeCancelled() throws Exception {
        // With forceUpdate true, the message is whatsNew, the dialog cannot be cancelled, the
        // negative button is hidden, and the positive button opens the app's Play Store page.
        AlertDialog dialog = (AlertDialog) updateDialog("[{\"availableNewVersion\":true,\"forceUpdate\":true,\"versionName\":\"2.0\",\"whatsNew\":\"A new player\"}]");
        assertEquals("A new player", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("https://play.google.com/store/apps/details?id=com.zenravik.videodownloader", nextStarted().getDataString());
    }

    @Test
    public void optionalUpdateCanBePutOff() throws Exception {
        // With forceUpdate false, the dialog can be cancelled, and the negative button dismisses
        // it.
        AlertDialog dialog = (AlertDialog) updateDialog("[{\"availableNewVersion\":true,\"forceUpdate\":false,\"versionName\":\"2.0\",\"whatsNew\":\"x\"}]");
        assertTrue(shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
    }

    /** Taps an item of the popup menu that layout_more opened. */
    private static void chooseMenuItem(int position) {
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The menu's list is nested inside the popup content, so findList searches for it.
        findList(content).performItemClick(null, position, position);
    }

    /**
     * A depth-first search that returns the first ListView found, the view itself included; it
     * returns null if there is none, and views that are not groups skip the loop.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView lv = findList(((ViewGroup) view).getChildAt(i));
            if (lv != null) {
                return lv;
            }
        }
        return null;
    }

    @Test
    public void bookmarkIsAddedOpenedAndRemoved() throws Exception {
        MainActivity activity = start();
        // With no bookmarks, Edit does nothing.
        activity.findViewById(R.id.layout_more).performClick();
        // Item 1 is Edit and item 0 is Add; with an empty list, Edit leaves isSaveDB false.
        chooseMenuItem(1);
        assertFalse(HomeFragment.isSaveDB);
        activity.findViewById(R.id.layout_more).performClick();
        chooseMenuItem(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The title is checked before the URL, so each field is filled only after its own error
        // toast has appeared.
        dialog.findViewById(R.id.txt_add).performClick();
        assertEquals("Title is empty", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.edt_title)).setText("Example");
        dialog.findViewById(R.id.txt_add).performClick();
        assertEquals("URL is empty", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.edt_link)).setText("example.org");
        dialog.findViewById(R.id.txt_add).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("http://example.org", MainActivity.arr_bookmark.get(0).getLink());

        // A new start reads the bookmark back from the preferences.
        activity = start();
        GridView grid = (GridView) activity.findViewById(R.id.grid_home);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_bookmark).getVisibility());
        assertEquals(1, grid.getAdapter().getCount());
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals("Example", ((TextView) cell.findViewById(R.id.txt_page)).getText().toString());
        // The close icon stays hidden until edit mode is on.
        assertEquals(View.GONE, cell.findViewById(R.id.ic_close).getVisibility());

        grid.performItemClick(cell, 0, 0);
        assertEquals(BrowserActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("http://example.org", BrowserActivity.link);

        // Edit mode from the menu, close, then Save.
        activity.findViewById(R.id.layout_more).performClick();
        // Edit mode relabels the status text to "Save" and shows the close icon on each cell.
        chooseMenuItem(1);
        assertEquals("Save", ((TextView) activity.findViewById(R.id.txt_status_grid)).getText().toString());
        cell = grid.getAdapter().getView(0, null, grid);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.ic_close).getVisibility());
        cell.findViewById(R.id.ic_close).performClick();
        // Pressing layout_more again saves and leaves edit mode, which clears isShowClose.
        activity.findViewById(R.id.layout_more).performClick();
        assertFalse(HomeFragment.isShowClose);

        // The bookmark section stays hidden after a new launch, so the removal was saved.
        activity = start();
        assertEquals(View.GONE, activity.findViewById(R.id.layout_bookmark).getVisibility());
    }

    @Test
    public void historyListsNewestFirstOpensAndDeletes() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        SQLiteDatabase db = activity.openOrCreateDatabase("muvidownloader.db", 0, null);
        for (String page : new String[]{"one", "two", "three"}) {
            // "three" is inserted last, with the highest id.
            db.execSQL("insert into tbl_history(title, link) values (?, ?)", new Object[]{page, "https://example.org/" + page});
        }
        // Coming back from the browser reloads the list.
        BrowserActivity.isRefreshHistory = true;
        // The pause/resume cycle, together with isRefreshHistory, makes the fragment reload the
        // rows just inserted.
        controller.pause().resume();
        ListView lv = (ListView) activity.findViewById(R.id.lv_history);
        assertEquals(3, lv.getAdapter().getCount());
        View row = lv.getAdapter().getView(0, null, lv);
        // Newest first, so "three" is at the top.
        assertEquals("three", ((TextView) row.findViewById(R.id.txt_title_history)).getText().toString());

        row.performClick();
        assertEquals(BrowserActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("https://example.org/three", BrowserActivity.link);
        assertTrue(HistoryAdapter.isUrlHistory);

        // Row 1 of three, two, one is "two"; the rows that remain, read in id order, are one and
        // three.
        lv.getAdapter().getView(1, null, lv).findViewById(R.id.layout_delete).performClick();
        assertEquals(2, lv.getAdapter().getCount());
        Cursor cursor = db.rawQuery("select title from tbl_history order by id", null);
        cursor.moveToFirst();
        assertEquals("one", cursor.getString(0));
        cursor.moveToNext();
        assertEquals("three", cursor.getString(0));

        activity.findViewById(R.id.layout_deleteall).performClick();
        // Delete-all only asks first; no rows are removed until the positive button is pressed.
        assertEquals(2, db.rawQuery("select * from tbl_history", null).getCount());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, db.rawQuery("select * from tbl_history", null).getCount());
        assertEquals(0, ((ListView) activity.findViewById(R.id.lv_history)).getAdapter().getCount());
    }

    @Test
    public void dynamicGridShowsTitlesAndClosesInEditMode() throws Exception {
        MainActivity activity = start();
        // Each entry is "title_;_url", and the cell shows the part before the separator.
        ArrayList<String> webs = new ArrayList<>(Arrays.asList("News_;_https://example.org/news", "Films_;_https://example.org/films"));
        DynamicAdapter adapter = new DynamicAdapter(activity, webs, 4);
        GridView grid = new GridView(activity);
        View cell = adapter.getView(1, null, grid);
        assertEquals("Films", ((TextView) cell.findViewById(R.id.txt_page)).getText().toString());
        assertEquals(View.GONE, cell.findViewById(R.id.ic_close).getVisibility());

        // getView reads this static flag, so cells made from now on show the close icon.
        HomeFragment.isShowClose = true;
        cell = adapter.getView(0, null, grid);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.ic_close).getVisibility());
        // Closing cell 0 removes News from the adapter's list, which leaves Films as item 0.
        cell.findViewById(R.id.ic_close).performClick();
        assertEquals(1, adapter.getCount());
        assertEquals("Films_;_https://example.org/films", adapter.getItem(0));
    }
}
