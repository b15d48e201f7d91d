/*
 * Runs an in-app web browser that records visited pages and picks out playable media among the
 * resources a page loads. onCreate wires up the address box, a hidden bottom sheet that lists
 * found files through DownloadFileAdapter, and a WebViewClient. The client's onPageFinished writes
 * a tbl_history row unless HistoryAdapter.isUrlHistory says the page came from history, and its
 * onLoadResource starts one FindMedia task per resource URL. FindMedia sends a HEAD request off
 * the main thread; for a video or audio type it returns a bean, which onPostExecute adds to
 * arr_file once per link. Static fields carry state between screens: link is read once in
 * onCreate, and isRefreshHistory and isReloadBookmark are raised here.
 */
package com.zenravik.videodownloader.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenravik.videodownloader.R;
import com.zenravik.videodownloader.adapter.DownloadFileAdapter;
import com.zenravik.videodownloader.adapter.DownloadsGridAdapter;
import com.zenravik.videodownloader.adapter.HistoryAdapter;
import com.zenravik.videodownloader.downloadmanager.MyDownloadDownloadStatusListenerV1;
import com.zenravik.videodownloader.downloadmanager.RetryPolicy;
import com.zenravik.videodownloader.downloadmanager.ThinDownloadManager;
import com.zenravik.videodownloader.model.BookmarkBean;
import com.zenravik.videodownloader.model.GetVideoDownloadBean;
import com.zenravik.videodownloader.utils.URL_CONSTANT;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * The browser: each page visited goes into history, and each video or audio file a page loads is
 * listed in the bottom sheet to stream or download.
 */
public class BrowserActivity extends AppCompatActivity {
    /**
     * Read only in onCreate, so a caller must set it before starting the activity; an empty or
     * null value opens URL_CONSTANT.LINK_GOOGLE.
     */
    public static String link = "";
    /**
     * True from onCreate until onDestroy.
     */
    public static boolean isActive = false;
    public static boolean isDownloaded = false;
    public static int downloadId1;
    /**
     * Static, so code outside the instance can reach it; each onCreate points it at that
     * activity's sheet, so it holds the sheet of the most recently created browser.
     */
    public static BottomSheetBehavior behavior;
    public static ArrayList<GetVideoDownloadBean> arr_progress = new ArrayList<>();
    /**
     * Shared by every BrowserActivity: onCreate builds it only while it is null, so a later
     * instance reuses the earlier manager.
     */
    public static ThinDownloadManager thin_downloadmanager;
    /**
     * Raised after each history insert; this class never lowers it.
     */
    public static boolean isRefreshHistory = false;
    /**
     * Raised after each bookmark save; this class never lowers it.
     */
    public static boolean isReloadBookmark = false;
    private Toolbar toolbar;
    private EditText edt_url;
    private WebView webView;
    private ListView lv_file;
    /**
     * Files found since this activity was created, at most one per link; opening a new page does
     * not clear it, and the adapter shows it directly.
     */
    private ArrayList<GetVideoDownloadBean> arr_file = new ArrayList<>();
    private DownloadFileAdapter downloadFileAdapter;
    private SharedPreferences pre;
    private SQLiteDatabase db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        isActive = true;
        pre = getSharedPreferences("my_data", Context.MODE_PRIVATE);
        // tbl_history is created by MainActivity.createTables; this handle stays open for
        // onPageFinished until onDestroy closes it.
        db = openOrCreateDatabase("muvidownloader.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
        if (thin_downloadmanager == null) {
            thin_downloadmanager = new ThinDownloadManager();
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        edt_url = (EditText) findViewById(R.id.edt_url);
        edt_url.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action, with or without a key event, opens the trimmed text;
                // returning true consumes the action.
                openLink(edt_url.getText().toString().trim());
                return true;
            }
        });
        // The sheet has no peek height, so it stays out of sight until a file is found.
        behavior = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet));
        behavior.setPeekHeight(0);

        // The listener and the adapter each need the other, so the listener is made first and gets
        // the adapter through its field once the adapter exists.
        MyDownloadDownloadStatusListenerV1 myDownloadDownloadStatusListenerV1 = new MyDownloadDownloadStatusListenerV1(this);
        downloadFileAdapter = new DownloadFileAdapter(this, 0, arr_file, thin_downloadmanager, new RetryPolicy(3, 2000), myDownloadDownloadStatusListenerV1, pre);
        myDownloadDownloadStatusListenerV1.downloadFileAdapter = downloadFileAdapter;
        lv_file = (ListView) findViewById(R.id.lv_file);
        lv_file.setAdapter(downloadFileAdapter);

        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The box shows the URL the page finished at, which after a redirect can differ
                // from what was typed.
                edt_url.setText(url);
                // The page opened from a history row is there already.
                if (HistoryAdapter.isUrlHistory) {
                    HistoryAdapter.isUrlHistory = false;
                } else {
                    // Bound parameters keep quotes in a title or link from breaking the statement.
                    db.execSQL("insert into tbl_history(title, link) values (?, ?)", new Object[]{view.getTitle() + "", url});
                    isRefreshHistory = true;
                }
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                // Each resource gets its own task on the shared thread pool, so HEAD requests run
                // side by side; the page title is taken now, when the resource is seen.
                new FindMedia(view.getTitle() + "").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
            }
        });
        openLink(link);
    }

    /**
     * A web address opens, with http:// added when it has no scheme; other words are searched.
     */
    private void openLink(String text) {
        try {
            String url;
            // Null or empty text opens the Google home page; the editor listener trims first, so
            // blank input lands here too.
            if (text == null || text.length() == 0) {
                url = URL_CONSTANT.LINK_GOOGLE;
            } else if (Patterns.WEB_URL.matcher(text).matches()) {
                url = text.matches("(?i)[a-z]+://.*") ? text : "http://" + text;
            } else {
                // Form encoding turns "c++ & go" into "c%2B%2B+%26+go".
                url = URL_CONSTANT.LINK_GOOGLE_SEARCH + URLEncoder.encode(text, "UTF-8");
            }
            edt_url.setText(url);
            webView.loadUrl(url);
        } catch (Exception e) {
            // A failure is logged and not rethrown.
            Log.e("Error: ", "" + e.toString());
        }
    }

    /**
     * Asks for the type of a resource the page loads; a video or audio file is listed once.
     */
    private class FindMedia extends AsyncTask<String, Void, GetVideoDownloadBean> {
        /**
         * Page title at the moment the resource was seen, used as the file's title.
         */
        private String title;

        FindMedia(String title) {
            this.title = title;
        }

        @Override
        protected GetVideoDownloadBean doInBackground(String... params) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(params[0]).openConnection();
                // HEAD fetches only headers, so checking a resource never downloads its body.
                connection.setRequestMethod("HEAD");
                // Asking for a header makes the request.
                String type = connection.getContentType();
                // Read as a long: getContentLength gives -1 past 2 GB.
                long length = -1;
                try {
                    // A missing header makes parseLong(null) throw NumberFormatException, which
                    // leaves -1; "3221225472" (3 GB) still fits in a long.
                    length = Long.parseLong(connection.getHeaderField("Content-Length"));
                } catch (NumberFormatException e) {
                    Log.d("test_media", "No length: " + e.toString());
                }
                connection.disconnect();
                // Only a type starting with "video/" or "audio/" yields a bean; a missing type or
                // any other type falls through to null.
                if (type != null && (type.startsWith("video/") || type.startsWith("audio/"))) {
                    GetVideoDownloadBean gb = new GetVideoDownloadBean();
                    gb.setTitle(title);
                    // Last path segment, without the query: "clip.mp4" from "/v/clip.mp4".
                    gb.setFilename(Uri.parse(params[0]).getLastPathSegment());
                    gb.setLink(params[0]);
                    // "kind/extension": the type's usual extension, else its subtype.
                    String mime = type.split(";")[0].trim();
                    // For "audio/mpeg; charset=binary" the parameters are cut to "audio/mpeg",
                    // whose usual extension gives "audio/mp3"; the prefix check above guarantees a
                    // slash, so split index 1 exists.
                    String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);
                    gb.setQuality(mime.split("/")[0] + "/" + (extension != null ? extension : mime.split("/")[1]));
                    // The length, -1 when unknown, goes to DownloadsGridAdapter.getFileSize for
                    // the size text.
                    gb.setSizefile(DownloadsGridAdapter.getFileSize(length));
                    return gb;
                }
            } catch (Exception e) {
                // Any failure, such as a malformed URL or a network error, gives null, and the
                // resource is ignored.
                Log.d("test_media", "" + e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(GetVideoDownloadBean gb) {
            // onPostExecute runs on the main thread, so arr_file is only read and changed there; a
            // null result means the resource was not media.
            if (gb == null) {
                return;
            }
            // Duplicates are matched by the exact link string, so a clip loaded twice is listed
            // once, but the same file under another query string is listed again.
            for (GetVideoDownloadBean found : arr_file) {
                if (found.getLink().equals(gb.getLink())) {
                    return;
                }
            }
            arr_file.add(gb);
            downloadFileAdapter.notifyDataSetChanged();
            // Every newly listed file opens the sheet fully, even after the user has closed it.
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_browser, menu);
        return true;
    }

    /**
     * Adds the page to the bookmarks in the form HomeFragment reads, and has home reload them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.bookmark) {
            Gson gson = new Gson();
            // A missing key gives a null string, which Gson turns into a null list; the line below
            // replaces that with an empty one.
            ArrayList<BookmarkBean> arr_bookmark = gson.fromJson(pre.getString("arr_bookmark", null), new TypeToken<ArrayList<BookmarkBean>>() {}.getType());
            if (arr_bookmark == null) {
                arr_bookmark = new ArrayList<>();
            }
            BookmarkBean bookmarkBean = new BookmarkBean();
            bookmarkBean.setTitle(webView.getTitle() + "");
            bookmarkBean.setLink(webView.getUrl());
            // Appended without a duplicate check, so bookmarking a page twice stores it twice.
            arr_bookmark.add(bookmarkBean);
            // apply saves in the background, while later reads of pre already see the new list.
            pre.edit().putString("arr_bookmark", gson.toJson(arr_bookmark)).apply();
            isReloadBookmark = true;
            Toast.makeText(this, "Bookmark added", Toast.LENGTH_SHORT).show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActive = false;
        // No page callback writes history after this.
        webView.destroy();
        db.close();
    }
}
