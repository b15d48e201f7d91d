/*
 * Lists the device's videos from the MediaStore, newest first, in a background task and plays a
 * tapped one full screen with JCVideoPlayerStandard. A tap goes through check_AppInstall, which
 * may first show a dialog suggesting an external player app from FileManager.arr_appplayer. The
 * not-show choice is stored under the same "my_data" preference key that the music list uses.
 * Otherwise, playVideo starts the player on the row's file path. The list and its adapter are kept
 * in public static fields.
 */
package com.zenravik.videodownloader.fragment;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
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
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenravik.videodownloader.R;
import com.zenravik.videodownloader.adapter.VideoAdapter;
import com.zenravik.videodownloader.model.VideoBean;
import com.zenravik.videodownloader.view.FileManager;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class VideoFragment extends Fragment {
    private static VideoFragment instance = null;
    private View rootview;
    private Context mcontext;
    private ListView mListView;
    public static VideoAdapter videoAdapter;
    /**
     * Holds each row's bean in turn while the list loads.
     */
    public static VideoBean videoBean;
    /**
     * Replaced with a new list at the start of each load and filled in place by getVideoList.
     * playVideo indexes it by tapped row, so its order must match the adapter's.
     */
    public static ArrayList<VideoBean> mVideoList;
    private MediaPlayer mMediaPlayer;
    private SharedPreferences pre;
    private SharedPreferences.Editor edit;
    private Boolean isStop = false;
    /**
     * Row last tapped. The dialog's close button replays it.
     */
    private int index;

    /**
     * Returns one shared fragment and creates it only on the first call.
     */
    public static VideoFragment newInstance() {
        if (instance == null)
            instance = new VideoFragment();
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Any failure while building the view is swallowed. rootview then keeps whatever it held
        // before, which may be a view from an earlier call, since the instance is reused.
        try {
            rootview = inflater.inflate(R.layout.layout_video_fr, container, false);
            mcontext = getActivity();
            pre = mcontext.getSharedPreferences("my_data", Context.MODE_PRIVATE);
            edit = pre.edit();
            mListView = (ListView) rootview.findViewById(R.id.listView_video);
            // The load starts before the click listener is attached. Taps have no rows to hit
            // until the adapter is set.
            new GetVideoList().execute();
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    index = position;
                    check_AppInstall(index);
                }
            });
        } catch (Exception e) {

        }
        return rootview;
    }

    /**
     * Walks every video row, newest DATE_ADDED first, and appends one bean per row to the static
     * mVideoList, which must already exist. It returns that same list. When there are no rows, the
     * list is left unchanged.
     */
    private ArrayList<VideoBean> getVideoList(Context mcontext) {
        ContentResolver contentResolver = mcontext.getContentResolver();
        Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        Cursor mCursor = contentResolver.query(videoUri, null,
                null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
        // looping through all rows and adding to list
        if (mCursor.moveToFirst()) {
            do {
                videoBean = new VideoBean();
                // String.valueOf turns a null display name into the text "null".
                videoBean.setTitle(String.valueOf(mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME))));
                videoBean.setSize(mCursor.getLong(mCursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE)));
                videoBean.setDuration(getDurationToSecond(mCursor.getInt(mCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION))));
                videoBean.setFilePath(mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));
                mVideoList.add(videoBean);

            } while (mCursor.moveToNext());
        }

        mCursor.close();
        return mVideoList;
    }


    /**
     * Any exception from the query is swallowed, so mVideoList keeps whatever rows were appended
     * before the failure.
     */
    public class GetVideoList extends AsyncTask<Void, Void, ArrayList<VideoBean>> {

        @Override
        protected ArrayList<VideoBean> doInBackground(Void... params) {
            mVideoList = new ArrayList<>();
            try {
                mVideoList = getVideoList(mcontext);

            } catch (Exception e) {

            }
            return mVideoList;
        }

        @Override
        protected void onPostExecute(ArrayList<VideoBean> videoBeans) {
            super.onPostExecute(videoBeans);
            // videoBeans is the list that doInBackground returned, that is, mVideoList, so the
            // check and the adapter see the same list.
            if (videoBeans != null) {
                videoAdapter = new VideoAdapter(getActivity(), mVideoList);
                mListView.setAdapter(videoAdapter);
            }
        }
    }

    CountDownTimer t;

    @Override
    public void onStop() {
        super.onStop();
        if (t != null) {
            t.cancel();
        }
    }

    /**
     * Uses the same mm:ss format as the music list; leftover milliseconds are dropped, so 59,999
     * ms gives 00:59.
     */
    private String getDurationToSecond(int time) {

        return (String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(time),
                TimeUnit.MILLISECONDS.toSeconds(time) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time))));
    }

    /**
     * It plays pos at once when there is no suggestion list, the suggested package is installed,
     * or check_notshow is set. Otherwise only the dialog appears. Exceptions are swallowed and
     * nothing plays.
     */
    private void check_AppInstall(int pos) {
        try {
            if (FileManager.arr_appplayer != null) {

                boolean is_app_install = appInstalledOrNot(FileManager.arr_appplayer.get(0).getPackage_name() + "");
                if (is_app_install == true) {
                    playVideo(pos);
                } else {
                    if (pre.getBoolean("check_notshow", false) == true) {
                        playVideo(pos);
                    } else {
                        showDialogApp();
                    }
                }
            } else {

                playVideo(pos);

            }
        } catch (Exception e) {

        }

    }

    private void showDialogApp() {
        if (FileManager.arr_appplayer != null) {
            // The dialog is built on mcontext, the activity captured in onCreateView.
            final Dialog dialog = new Dialog(mcontext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.layout_appinstall);
            TextView txt_message = (TextView) dialog.findViewById(R.id.txt_message);
            txt_message.setText(FileManager.arr_appplayer.get(0).getMessage() + "");
            TextView txt_nameapp = (TextView) dialog.findViewById(R.id.txt_nameapp);
            txt_nameapp.setText(FileManager.arr_appplayer.get(0).getName() + "");
            Button btn_install = (Button) dialog.findViewById(R.id.btn_install);
            btn_install.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(FileManager.arr_appplayer.get(0).getLink_app() + ""));
                        mcontext.startActivity(i);
                    } catch (Exception ex) {

                    }


                }
            });

            ImageView img_close = (ImageView) dialog.findViewById(R.id.img_close);
            img_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // Closing the dialog plays index, the row whose tap opened it.
                    playVideo(index);

                }
            });
            ImageView img_logo = (ImageView) dialog.findViewById(R.id.img_logo);

            Glide.with(mcontext)
                    .load(FileManager.arr_appplayer.get(0).getLink_img())
                    .placeholder(R.drawable.btn_play)
                    .into(img_logo);

            //check not show
            final CheckBox ck_not_show = (CheckBox) dialog.findViewById(R.id.ck_not_show);
            ck_not_show.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                    if (ck_not_show.isChecked()) {
                        // The key is shared with the music list, so ticking the box in either list
                        // hides the dialog in both.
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
     * Reports a package as installed when PackageManager finds its info, and as not installed on
     * NameNotFoundException.
     */
    private boolean appInstalledOrNot(String packageName) {
        PackageManager pm = getActivity().getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * The stored value is a plain file path, so it is played as it is: read as a Uri, a '#' or '?'
     * in it would begin a fragment or query.
     */
    private void playVideo(int index) {

        try {
            // An index beyond the list's end throws here; the exception is logged and nothing
            // plays.
            Log.d("test_boolean", "" + Uri.parse(mVideoList.get(index).getFilePath()).getPath());
            // The player class's static isPlayed flag is reset before each full-screen start.
            JCVideoPlayerStandard.isPlayed = false;
            JCVideoPlayerStandard.startFullscreen(getActivity(), JCVideoPlayerStandard.class, mVideoList.get(index).getFilePath(), mVideoList.get(index).getTitle());
        } catch (Exception E) {
            Log.d("Error Play:  ", E.toString() + "");
        }
    }
}
