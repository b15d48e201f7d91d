/*
 * Lists the video files recorded in the SQLite table tbl_download, lists in-progress downloads
 * from BrowserActivity.arr_progress, and plays a tapped video fullscreen. When the view is
 * created, the fragment opens the database. It binds the progress list to a ProgressAdapter that a
 * timer redraws every 1.5 s, and runs LoadDB, which reads rows off the UI thread and publishes the
 * static arr_video and adapter. While downloads are in progress, a second timer polls the static
 * isReFresh flag every 30 ms and reloads the list when the flag is set. Tapping a row may first
 * show a dialog recommending the player app described by FileManager.arr_appplayer, and both
 * timers are cancelled and the database closed when the view is destroyed.
 */
package com.zenravik.videodownloader.fragment;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenravik.videodownloader.R;
import com.zenravik.videodownloader.adapter.DownloadsGridAdapter;
import com.zenravik.videodownloader.adapter.ProgressAdapter;
import com.zenravik.videodownloader.model.VideoDownLoadBean;
import com.zenravik.videodownloader.view.BrowserActivity;
import com.zenravik.videodownloader.view.FileManager;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class DownloadFragment extends Fragment {

    private View rootview;
    private ListView listView;

    private List<VideoDownLoadBean> list_object;
    /**
     * Rows currently shown; replaced wholesale by each LoadDB result and read by playVideo by list
     * position.
     */
    public static ArrayList<VideoDownLoadBean> arr_video;
    public static DownloadsGridAdapter adapter;
    /**
     * When true, the next tick of the t1 timer starts a reload and resets it to false.
     */
    public static boolean isReFresh = false;
    public static ProgressAdapter progressAdapter;
    /**
     * Cached by newInstance so every caller gets the same fragment object.
     */
    private static DownloadFragment instance = null;
    private SharedPreferences pre;
    private SharedPreferences.Editor edit;
    /**
     * Position of the last tapped row, kept so the dialog's close button can still play it after
     * the click handler has returned.
     */
    private int index;
    private String mBaseFolderPath;
    private SQLiteDatabase db;
    /**
     * Shared by LoadDB runs and closed in its finally block after each query.
     */
    private Cursor cursor = null;
    private VideoDownLoadBean bean;
    /**
     * t redraws the progress list; t1 polls isReFresh; both are cancelled when the view or
     * fragment is destroyed.
     */
    Timer t, t1;
    private ListView lv_download;
    private ProgressBar pro_downloaded;
    DownloadManager.Query query;

    /**
     * Lazily creates the single instance on first call; later calls return the same object.
     */
    public static DownloadFragment newInstance() {
        if (instance == null) {
            instance = new DownloadFragment();
        }
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.down_fragment, container, false);
        // Opened on each view creation to pair with the close in onDestroyView.
        db = getActivity().openOrCreateDatabase("muvidownloader.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);

        return rootview;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // Must be set before init, which reads the saved video path from it.
            pre = getActivity().getSharedPreferences("my_data", Context.MODE_PRIVATE);
            init();

            // A null progress list leaves lv_download untouched, while an empty one hides it.
            if (BrowserActivity.arr_progress != null) {
                if (BrowserActivity.arr_progress.size() > 0) {
                    progressAdapter = new ProgressAdapter(getActivity(), 0, BrowserActivity.arr_progress);
                    lv_download.setAdapter(progressAdapter);
                    lv_download.setVisibility(View.VISIBLE);

                    t = new Timer();
                    // Redraws the progress rows every 1500 ms starting immediately;
                    // notifyDataSetChanged must run on the UI thread, and getActivity is null once
                    // detached, so that tick is skipped.
                    t.schedule(new TimerTask() {
                                   @Override
                                   public void run() {
                                       if (getActivity() != null) {
                                           getActivity().runOnUiThread(new Runnable() {
                                               @Override
                                               public void run() {
                                                   progressAdapter.notifyDataSetChanged();
                                                   Log.d("test_run", "Looping");
                                               }
                                           });
                                       }
                                   }
                               }, 0, 1500
                    );
                } else {
                    lv_download.setVisibility(View.GONE);
                }
            }
            // Always runs one initial load, whether or not downloads are in progress.
            new LoadDB().execute();
            //Loop Data
            if (BrowserActivity.arr_progress != null) {
                if (BrowserActivity.arr_progress.size() > 0) {
                    // The reload poller is only needed while downloads are active.
                    reFreshData();
                } else {
                    if (t1 != null) {
                        t1.cancel();
                    }
                }
            }

        } catch (Exception e) {
            // Any failure during setup is only logged, leaving the view partly initialised.
            Log.e("Error: ", "Fragment download Error: " + e.toString());
        }
    }


    private void init() {

        // Falls back to a MuviDownloaded folder on external storage when no "path_video"
        // preference is saved.
        mBaseFolderPath = pre.getString("path_video", Environment
                .getExternalStorageDirectory()
                + File.separator
                + "MuviDownloaded" + File.separator);

        arr_video = new ArrayList<>();
        listView = (ListView) rootview.findViewById(R.id.listview_dl);
        lv_download = (ListView) rootview.findViewById(R.id.listview_process);
        pro_downloaded = (ProgressBar) rootview.findViewById(R.id.pro_downloaded);


        // Stays hidden until LoadDB returns at least one row.
        listView.setVisibility(View.GONE);

        pre = getActivity().getSharedPreferences("my_data", Context.MODE_PRIVATE);
        // This editor is used by LoadDB to reset "count_video" and by the dialog checkbox.
        edit = pre.edit();


    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Also cancelled in onDestroyView; a repeated Timer.cancel has no further effect.
        if (t != null) {
            t.cancel();
        }
        if (t1 != null) {
            t1.cancel();
        }
    }

    //Read when data change.
    private void reFreshData() {

        // Every 30 ms, hands a check of isReFresh to the UI thread; because the check, the new
        // LoadDB and the reset all run there, one set of the flag starts one reload.
        t1 = new Timer();
        t1.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        //Loop Data
                                        if (isReFresh == true) {
                                            //Load DB
                                            new LoadDB().execute();
                                            isReFresh = false;//Reset data
                                        }
                                    }
                                });
                            }
                        }
                    }, 0, 30
        );
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateView and onViewCreated open the database and start the timers again.
        if (t != null) {
            t.cancel();
        }
        if (t1 != null) {
            t1.cancel();
        }
        // LoadDB checks isOpen before querying, so a load finishing after this returns an empty
        // list.
        db.close();
    }

    /**
     * Plays at once if the recommended player's package is installed, if the user ticked "do not
     * show", or if no recommendation list exists; otherwise shows the recommendation dialog. Any
     * exception, such as get(0) on an empty list, is swallowed and nothing plays.
     */
    private void check_AppInstall(int index) {
        try {
            if (FileManager.arr_appplayer != null) {

                boolean installed = appInstalledOrNot("" + FileManager.arr_appplayer.get(0).getPackage_name());
                if (installed) {
                    playVideo(index);
                } else {
                    if (pre.getBoolean("check_notshow", false) == true) {
                        playVideo(index);
                    } else {
                        showDialogApp();
                    }
                }

            } else {
                playVideo(index);
            }
        } catch (Exception ex) {

        }
    }

    private void showDialogApp() {
        if (FileManager.arr_appplayer != null) {
            // Not cancelable, so it closes only through img_close, which then plays the video.
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.layout_appinstall);

            TextView txt_message = (TextView) dialog.findViewById(R.id.txt_message);
            txt_message.setText("" + FileManager.arr_appplayer.get(0).getMessage());

            TextView txt_nameapp = (TextView) dialog.findViewById(R.id.txt_nameapp);
            txt_nameapp.setText("" + FileManager.arr_appplayer.get(0).getName());


            Button btn_install = (Button) dialog.findViewById(R.id.btn_install);
            btn_install.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        // ACTION_VIEW lets the system pick whichever app handles the stored link.
                        i.setData(Uri.parse("" + FileManager.arr_appplayer.get(0).getLink_app()));
                        getActivity().startActivity(i);
                    } catch (Exception ex) {

                    }
                }
            });
            ImageView img_close = (ImageView) dialog.findViewById(R.id.img_close);
            img_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Uses the field index set by the row click, since this listener runs later.
                    playVideo(index);
                }
            });

            ImageView img_logo = (ImageView) dialog.findViewById(R.id.img_logo);

            Glide.with(getActivity()).load(FileManager.arr_appplayer.get(0).getLink_img()).placeholder(R.drawable.btn_play)
                    .into(img_logo);

            final CheckBox ck_not_show = (CheckBox) dialog.findViewById(R.id.ck_not_show);
            // Commits immediately so the next tap in check_AppInstall already sees the choice.
            ck_not_show.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (ck_not_show.isChecked()) {
                        edit.putBoolean("check_notshow", true).commit();
                    } else {
                        edit.putBoolean("check_notshow", false).commit();
                    }
                }
            });
            dialog.show();


        }
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent, which is turned into
     * false.
     */
    private boolean appInstalledOrNot(String packageName) {
        PackageManager packageManager = getActivity().getPackageManager();

        boolean app_installed = false;
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }


    //Load DB File
    public class LoadDB extends AsyncTask<Void, Void, ArrayList<VideoDownLoadBean>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Spinner shows for the whole load and is hidden in every branch of onPostExecute.
            pro_downloaded.setVisibility(View.VISIBLE);
        }

        @Override
        protected ArrayList<VideoDownLoadBean> doInBackground(Void... params) {
            // Builds a new list on each load, handed to arr_video once complete. Rows come newest
            // first by id, and rows whose file is gone are dropped.
            ArrayList<VideoDownLoadBean> arr_video = new ArrayList<>();
            try {
                // Resets the "count_video" preference to 0 before every load.
                edit.putInt("count_video", 0).commit();
                String sql = "select * from tbl_download order by id DESC";
                if (db != null && db.isOpen()) {
                    // Columns are read by position: 0 is id, 1 is file name, 2 is a URI string.
                    cursor = db.rawQuery(sql, null);
                    Log.d("test_size", "Cursor: " + cursor.getCount());
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {
                            bean = new VideoDownLoadBean();
                            bean.setId(cursor.getInt(0));
                            bean.setFname(cursor.getString(1));
                            bean.setFpath(Uri.parse(cursor.getString(2)).getPath());
                            // Computed before the existence check; File.length() of a missing file
                            // is 0, which shows as "0 B", but such beans are discarded below.
                            bean.setSizefile("" + convertSizeFile(new File(Uri.parse(cursor.getString(2)).getPath()).length()));

                            if (new File(Uri.parse(cursor.getString(2)).getPath()).exists()) {
                                // Duration is probed only for files that exist, since it opens a
                                // MediaPlayer per file.
                                bean.setDuration(getDuration(cursor.getString(2)));
                                arr_video.add(bean);
                            } else {
                                Log.d("test_size", "Not exists");
                            }


                            cursor.moveToNext();
                        }

                        Log.d("test_size", "Size arr" + arr_video.size());

                    }
                }


            } catch (Exception ex) {

            } finally {
                // Closes the cursor even when an exception cut the loop short, in which case the
                // rows gathered so far are returned.
                if (cursor != null) {
                    cursor.close();
                }
            }
            return arr_video;
        }

        @Override
        protected void onPostExecute(ArrayList<VideoDownLoadBean> videoDownLoadBeen) {
            super.onPostExecute(videoDownLoadBeen);
            // Replaces the shared list even when empty, so playVideo and the adapter work from the
            // same list.
            arr_video = videoDownLoadBeen;
            if (videoDownLoadBeen != null) {
                if (videoDownLoadBeen.size() > 0) {
                    // A new adapter is built on each load rather than updating the old one.
                    adapter = new DownloadsGridAdapter(getActivity(), arr_video);
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            index = position;
                            check_AppInstall(index);
                        }
                    });
                    listView.setVisibility(View.VISIBLE);
                    pro_downloaded.setVisibility(View.GONE);
                } else {
                    pro_downloaded.setVisibility(View.GONE);
                }
                Log.d("test_size", "Size arr" + videoDownLoadBeen.size());
            } else {
                pro_downloaded.setVisibility(View.GONE);
                Log.d("test_size", "Size arr null");
            }
        }
    }

    private void playVideo(int index) {
        Log.d("test_boolean", "" + arr_video.get(index).getFpath());
        // Resets the player's static isPlayed flag before each fullscreen start.
        JCVideoPlayerStandard.isPlayed = false;
        // Passes the file path as the source and the file name as the title.
        JCVideoPlayerStandard.startFullscreen(getActivity(), JCVideoPlayerStandard.class, arr_video.get(index).getFpath(), arr_video.get(index).getFname());

    }


    private String getDuration(String url) {
        // MediaPlayer.create returns null when the file cannot be opened, leaving duration 0 and
        // the result "00:00".
        MediaPlayer mp = MediaPlayer.create(getActivity(), Uri.parse(url));
        int duration = 0;
        if (mp != null) {
            duration = mp.getDuration();
            mp.release();
        }
        // Minutes, then leftover seconds: 125000 ms gives 2 min and 125 - 120 = 5 s, so "02:05";
        // minutes are not capped, so 3900000 ms gives "65:00".
        return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(duration),
                TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))
        );
    }

    private String convertSizeFile(long sizefile) {
        // Missing or empty files have no valid unit index
        if (sizefile <= 0) {
            return "0 B";
        }
        String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        // Number of whole 1024 steps in the size: 1572864 bytes gives log10 6.197 / 3.010 = 2.06,
        // so 2 (MB).
        int digitGroups = (int) (Math.log10(sizefile) / Math.log10(1024));
        // Scales into that unit with one optional decimal: 1572864 / 1024^2 = 1.5, giving "1.5
        // MB"; 1023 bytes stays at group 0, giving "1,023 B".
        return new DecimalFormat("#,##0.#").format(sizefile / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }
}
