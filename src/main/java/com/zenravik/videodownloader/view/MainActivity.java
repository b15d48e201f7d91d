/*
 * Starts the app: it creates the database tables, shows HomeFragment, and turns the drawer and the
 * search box into ways to open FileManager or BrowserActivity. After setup, two background tasks
 * run: one fills the drawer from the categories API and one checks for an update. Each finishes on
 * the main thread, and the update dialog appears only when the first answer reports a newer
 * version. readUrl is the shared blocking HTTP reader, called from background threads here and in
 * FileManager. BrowserActivity is told what to open through its static link field, which is set
 * just before it starts.
 */
package com.zenravik.videodownloader.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenravik.videodownloader.R;
import com.zenravik.videodownloader.fragment.HomeFragment;
import com.zenravik.videodownloader.json.CategroriesJson;
import com.zenravik.videodownloader.json.UpdateJson;
import com.zenravik.videodownloader.model.BookmarkBean;
import com.zenravik.videodownloader.model.NavDrawerItem;
import com.zenravik.videodownloader.model.UpdateData;
import com.zenravik.videodownloader.utils.URL_CONSTANT;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * The launcher: home screen, a box to type a URL or words, the drawer of categories and the update
 * check.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * True from onCreate until onDestroy.
     */
    public static boolean isOpenMain = false;
    public static ArrayList<BookmarkBean> arr_bookmark;
    private Toolbar toolbar;
    private DrawerLayout drawer_layout;
    private ListView lv_drawer;
    private EditText edt_search;
    /**
     * Drawer rows by position; showDrawer replaces this with the fetched list, so a tap indexes
     * the same list the adapter shows.
     */
    private ArrayList<NavDrawerItem> arr_drawer = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        isOpenMain = true;
        // Tables are created before the home fragment, or any screen it opens, touches the
        // database.
        createTables();
        init();
        // replace puts a new HomeFragment in the container each time onCreate runs.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new HomeFragment()).commit();

        new CategroriesJson() {
            @Override
            protected ArrayList<NavDrawerItem> doInBackground(String... params) {
                // readUrl runs here, on the background thread; a failed request becomes "[]"
                // before parsing.
                String data = readUrl(params[0]);
                ArrayList<NavDrawerItem> navDrawerItems = super.doInBackground(data == null ? "[]" : data);
                // A failed request or a bad answer still gives the fixed Music, Video and
                // Downloads entries.
                return navDrawerItems != null ? navDrawerItems : super.doInBackground("[]");
            }

            @Override
            protected void onPostExecute(ArrayList<NavDrawerItem> navDrawerItems) {
                // null arrives here only when the parser fails on "[]" as well.
                if (navDrawerItems != null) {
                    showDrawer(navDrawerItems);
                }
            }
        }.execute(URL_CONSTANT.LINK_GETAPP);

        new UpdateJson() {
            @Override
            protected ArrayList<UpdateData> doInBackground(String... strings) {
                // The raw body, or null after a failed request, goes straight to UpdateJson's
                // parser.
                return super.doInBackground(readUrl(strings[0]));
            }

            @Override
            protected void onPostExecute(ArrayList<UpdateData> updateData) {
                // Only the first entry counts, and only when it reports a newer version; null or
                // an empty list shows nothing.
                if (updateData != null && updateData.size() > 0 && updateData.get(0).isAvailableNewVersion()) {
                    showUpdate(updateData.get(0));
                }
            }
        }.execute(URL_CONSTANT.LINK_CHECKUPDATE);
    }

    /**
     * The tables HomeFragment, BrowserActivity and the downloads read, in the column order of
     * their cursors.
     */
    private void createTables() {
        // Each call opens its own handle and closes it when done.
        SQLiteDatabase db = openOrCreateDatabase("muvidownloader.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
        // "if not exists" makes each launch harmless, but it also means a changed column list
        // never reaches a table that already exists.
        db.execSQL("create table if not exists tbl_history(id integer primary key autoincrement, title text, link text)");
        db.execSQL("create table if not exists tbl_download(id integer primary key autoincrement, name text, path text)");
        db.execSQL("create table if not exists tbl_bookmark(id integer primary key autoincrement, data text)");
        db.close();
    }

    private void init() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawer_layout = (DrawerLayout) findViewById(R.id.drawer_layout);
        lv_drawer = (ListView) findViewById(R.id.lv_drawer);
        lv_drawer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The first three entries are the fixed Music, Video and Downloads, the tabs of
                // FileManager in that order.
                if (position < 3) {
                    Intent it = new Intent(MainActivity.this, FileManager.class);
                    // Drawer positions 0, 1 and 2 become FileManager's Music, Video and Downloads
                    // tabs.
                    it.putExtra("tab", position);
                    startActivity(it);
                } else {
                    // BrowserActivity reads link only in its onCreate, so link is set before
                    // startActivity; positions 3 and up are the fetched categories.
                    BrowserActivity.link = arr_drawer.get(position).getUrl();
                    startActivity(new Intent(MainActivity.this, BrowserActivity.class));
                }
                // The drawer closes after either choice.
                drawer_layout.closeDrawers();
            }
        });
        edt_search = (EditText) findViewById(R.id.edt_search);
        edt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Blank input does nothing; otherwise BrowserActivity.openLink decides whether the
                // trimmed text is an address or search words.
                if (edt_search.getText().toString().trim().length() > 0) {
                    BrowserActivity.link = edt_search.getText().toString().trim();
                    startActivity(new Intent(MainActivity.this, BrowserActivity.class));
                }
                // Returning true consumes the action even when nothing opened.
                return true;
            }
        });
    }

    private void showDrawer(ArrayList<NavDrawerItem> navDrawerItems) {
        try {
            // arr_drawer is swapped first, so clicks see the same list the titles come from.
            arr_drawer = navDrawerItems;
            ArrayList<String> titles = new ArrayList<>();
            for (NavDrawerItem item : arr_drawer) {
                titles.add(item.getTitle());
            }
            lv_drawer.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        } catch (Exception e) {
            Log.e("Error: ", "" + e.toString());
        }
    }

    /**
     * A forced update can't be cancelled and has no Later button.
     */
    private void showUpdate(UpdateData updateData) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("New version " + updateData.getVersionName());
            builder.setMessage(updateData.getWhatsNew());
            // Cancelable only for optional updates, so back and outside taps can't close a forced
            // one.
            builder.setCancelable(!updateData.isForceUpdate());
            builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Opens the Play Store page for this app's own package.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                }
            });
            if (!updateData.isForceUpdate()) {
                // A null listener just dismisses the dialog.
                builder.setNegativeButton("Later", null);
            }
            builder.show();
        } catch (Exception e) {
            Log.e("Error: ", "" + e.toString());
        }
    }

    /**
     * The body of an API link, or null when the request fails.
     */
    public static String readUrl(String link) {
        try {
            // A blocking network call, made only from background tasks, here and in FileManager.
            HttpURLConnection connection = (HttpURLConnection) new URL(link).openConnection();
            // 15 s each to connect and to read, so a stalled server ends in null instead of
            // hanging the task.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // For an HTTP error status, getInputStream throws, so errors also return null.
            InputStream in = connection.getInputStream();
            // The delimiter \A matches only the start of input, so the whole body is one token; an
            // empty body gives "", not null.
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            String data = scanner.hasNext() ? scanner.next() : "";
            in.close();
            return data;
        } catch (Exception e) {
            Log.d("test_json", "Request failed: " + e.toString());
            return null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.setting) {
            startActivity(new Intent(this, Setting.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isOpenMain = false;
    }
}
