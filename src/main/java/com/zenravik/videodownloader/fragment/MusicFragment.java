/*
 * Lists the device's music from the MediaStore in a background task and plays a tapped track
 * through MediaPlayerService, with a bottom-sheet control bar. A tap first goes through
 * check_AppInstall, which may show a dialog that suggests an external player app taken from
 * FileManager.arr_appplayer. After that, playAudio stores the list and index with StorageUtil and
 * then does one of two things: it starts and binds the service, or, once bound, it broadcasts a
 * play-new-audio intent. The control buttons act directly on the service's static mediaPlayer,
 * transportControls, isLoop and isRandomnext. A handler loop refreshes the seek bar once a second.
 */
package com.zenravik.videodownloader.fragment;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenravik.videodownloader.R;
import com.zenravik.videodownloader.adapter.MucsicAdapter;
import com.zenravik.videodownloader.mediamusicplayer.MediaPlayerService;
import com.zenravik.videodownloader.mediamusicplayer.StorageUtil;
import com.zenravik.videodownloader.model.Audio;
import com.zenravik.videodownloader.view.FileManager;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import static com.zenravik.videodownloader.mediamusicplayer.MediaPlayerService.isLoop;
import static com.zenravik.videodownloader.mediamusicplayer.MediaPlayerService.isRandomnext;
import static com.zenravik.videodownloader.mediamusicplayer.MediaPlayerService.mediaPlayer;
import static com.zenravik.videodownloader.mediamusicplayer.MediaPlayerService.transportControls;

public class MusicFragment extends Fragment {

    /**
     * Cached single instance that newInstance hands out; being static, it lives as long as the
     * class stays loaded.
     */
    private static MusicFragment instance = null;
    private ArrayList<Audio> mMusicList;
    public static MucsicAdapter mucsicAdapter;
    private ListView mListView;
    private  View rootview;
    /**
     * These control views are static and init reassigns them on each onCreateView, so they always
     * point at the most recently inflated view.
     */
    public static ImageView img_pause,prev_audio,next_audio,audio_random,repeat_audio;
    public static TextView txt_title_audio;
    public static SeekBar seekbar_progress;
    public static boolean isChecked = false;
    /**
     * Mirrors the play/pause button's state. It starts true, the button flips it, and playAudio
     * sets it back to true when it restarts a paused player.
     */
    public static boolean isPlayed = true;
    private Audio activeAudio;
    private LinearLayout bottomsheet_musicplayer;
    /**
     * The Handler uses the looper of the thread that constructs the fragment. It carries the
     * once-a-second seek-bar refresh, which onDestroyView clears.
     */
    private Handler mHandler = new Handler();
    private Animation rotate;
    private  SharedPreferences pre;
    private SharedPreferences.Editor edit;
    private String[] mAudioPath;
    private int length_audio,current_index;
    /**
     * Playback position in milliseconds, saved on pause and sought back to on resume.
     */
    private int length;
    /**
     * Row last tapped. The dialog's close button plays this value because showDialogApp takes no
     * position.
     */
    private  int index;

    /**
     * Returns the same fragment on every call and creates it only on the first, so callers share
     * its state.
     */
    public static MusicFragment newInstance() {
        if (instance == null)
            instance = new MusicFragment();
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.layout_fr_music, container, false);
        // init must run before the listeners below are attached, since it assigns the static views
        // they go on.
        init();
        // Load animation
        rotate = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_vohan);
        ImageView mImageView = (ImageView) rootview.findViewById(R.id.img_player);
        // Start the animation
        mImageView.startAnimation(rotate);
        img_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The branch is chosen by the isPlayed flag rather than by
                // mediaPlayer.isPlaying(), so the icon and flag flip on every tap. The isPlaying
                // checks only stop a redundant pause or start.
                if (isPlayed) {
                    img_pause.setImageResource(R.drawable.ic_play);
                    if (mediaPlayer.isPlaying()){
                        mediaPlayer.pause();
                    }
                    isPlayed=false;
                    // Saving the position lets the resume branch seek back to it. For example,
                    // pausing at 83,500 ms stores 83500, and the next tap seeks there before
                    // start.
                    length = mediaPlayer.getCurrentPosition();
                } else {
                    img_pause.setImageResource(R.drawable.ic_pause);
                    isPlayed=true;
                    if (!mediaPlayer.isPlaying()) {
                        mediaPlayer.seekTo(length);
                        mediaPlayer.start();
                    }
                }

            }
        });


        // Previous and next go through the service's transportControls; the fragment's own index
        // and current_index are not changed.
        prev_audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                transportControls.skipToPrevious();
            }
        });

        next_audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                transportControls.skipToNext();
            }
        });

        // Shuffle only toggles the service's static isRandomnext flag and swaps the icon. Nothing
        // happens while no player exists.
        audio_random.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (mediaPlayer!=null) {

                    if (!isRandomnext) {
                        isRandomnext = true;
                        audio_random.setImageResource(R.drawable.ic_shuffle_dark_select);
                        Log.d("test_boolean","  random TRue");
                    } else {
                        isRandomnext=false;
                        Log.d("test_boolean","  random False");
                        audio_random.setImageResource(R.drawable.ic_shuffle_dark);
                    }
                }
            }
        });

        repeat_audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (mediaPlayer!=null) {

                    // Looping is set on the player itself and mirrored in the static isLoop, so
                    // the flag and the player agree after each tap.
                    if (!isLoop) {
                        mediaPlayer.setLooping(true);
                        repeat_audio.setImageResource(R.drawable.ic_repeat_dark_select);
                        isLoop =true;
                    } else {
                        mediaPlayer.setLooping(false);
                        repeat_audio.setImageResource(R.drawable.ic_repeat_select);
                        isLoop =false;
                    }
                }
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                // index is saved before the check because the dialog's close button later plays
                // index, not a passed position.
                index = position;
                check_AppInstall(position);
                current_index=position;

            }
        });

        seekbar_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                if (mediaPlayer != null && fromUser) {
                    // The bar counts whole seconds (see setMax below), so progress is scaled to
                    // milliseconds: progress 95 seeks to 95,000 ms. The fromUser test keeps the
                    // refresh loop's own setProgress calls from seeking.
                    mediaPlayer.seekTo(progress * 1000);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        //show progress audio
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The runnable runs once now and then re-posts itself every 1000 ms through
                // mHandler, looping until onDestroyView clears the handler. Times are cut to whole
                // seconds: a 245,300 ms track gives a max of 245.
                if (mediaPlayer!=null) {
                    seekbar_progress.setMax(mediaPlayer.getDuration() / 1000);
                    int mCurrentPosition = mediaPlayer.getCurrentPosition() / 1000;
                    seekbar_progress.setProgress(mCurrentPosition);
                }
                mHandler.postDelayed(this, 1000);
            }
        });



        return rootview;
    }

    /**
     * Looks up the preferences and views, hides the player bar until a track is played, and starts
     * the list load.
     */
    private  void init()
    {
        pre = getActivity().getSharedPreferences("my_data", Context.MODE_PRIVATE);
        edit = pre.edit();
        mListView= (ListView) rootview.findViewById(R.id.listview_music);
        bottomsheet_musicplayer = (LinearLayout) rootview.findViewById(R.id.bottomsheet_musicplayer);
        bottomsheet_musicplayer.setVisibility(View.GONE);
        txt_title_audio= (TextView) rootview.findViewById(R.id.txt_name_audio);
        // Starting the load here is fine because onPostExecute needs only mListView, which is
        // already assigned above.
        new GETLISTMUSIC().execute();
        seekbar_progress = (SeekBar) rootview.findViewById(R.id.seekbar_progress);
        img_pause = (ImageView) rootview.findViewById(R.id.img_play);
        audio_random = (ImageView) rootview.findViewById(R.id.audio_random);
        prev_audio = (ImageView) rootview.findViewById(R.id.prev_audio);
        next_audio = (ImageView) rootview.findViewById(R.id.next_audio);
        repeat_audio = (ImageView) rootview.findViewById(R.id.repeat_audio);


    }

    /**
     * Loads the tracks off the main thread and installs the adapter on the main thread. Any
     * exception from loadAudio is swallowed, and the adapter gets mMusicList as it stands,
     * possibly empty.
     */
    public class GETLISTMUSIC extends AsyncTask<Void, Void, ArrayList<Audio>> {

        @Override
        protected ArrayList<Audio> doInBackground(Void... params) {
            mMusicList = new ArrayList<>();
            try {
                mMusicList = loadAudio();
            } catch (Exception e) {
            }
            return mMusicList;
        }

        @Override
        protected void onPostExecute(ArrayList<Audio> musicBeen) {
            super.onPostExecute(musicBeen);

            // The adapter gets the mMusicList field, the same list that playAudio later stores for
            // the service, so row positions line up with stored indexes.
            mucsicAdapter = new MucsicAdapter(getActivity(), mMusicList);
            mListView.setAdapter(mucsicAdapter);
        }
    }

    /**
     * Queries external storage for rows flagged as music, sorted by title, and builds one Audio
     * per row. It replaces mMusicList only when the cursor has rows; with zero rows the field
     * keeps its earlier value.
     */
    private ArrayList<Audio> loadAudio() {

        ContentResolver contentResolver = getActivity().getContentResolver();

        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // IS_MUSIC is non-zero only for music files, so other audio such as ringtones is left out.
        String selection = MediaStore.Audio.Media.IS_MUSIC + "!= 0";
        String sortOrder = MediaStore.Audio.Media.TITLE + " ASC";


        Cursor cursor = contentResolver.query(uri, null, selection, null, sortOrder);

        if (cursor != null && cursor.getCount() > 0) {
            mMusicList = new ArrayList<>();
            while (cursor.moveToNext()) {
                String data = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                String album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                // The duration is stored as mm:ss text, not as milliseconds.
                String duration = getDurationToSecond(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)));
                long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));

                mMusicList.add(new Audio(data, title, album, artist, duration, size));
            }
        }
        cursor.close();


        return mMusicList;
    }

    /**
     * Formats milliseconds as minutes plus leftover seconds, each padded to two digits. For
     * example, 245,300 ms is 4 minutes and 245 - 240 = 5 seconds, giving 04:05. Minutes are not
     * wrapped into hours, so 3,900,000 ms gives 65:00.
     */
    private String getDurationToSecond(int time) {

        return (String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(time),
                TimeUnit.MILLISECONDS.toSeconds(time) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time))));
    }


    /**
     * It plays pos at once in three cases: there is no suggestion list, the first suggested
     * package is installed, or check_notshow is set. Otherwise it only shows the dialog, and
     * playback waits for the close button. Any exception, such as an empty suggestion list, is
     * swallowed and nothing plays.
     */
    private void  check_AppInstall(int pos)
    {
        try {
            if (FileManager.arr_appplayer != null) {

                // Appending "" turns a null package name into the text "null", which is then
                // looked up like any other name.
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

    /**
     * Shows a dialog for the first suggested app with its message, name and logo. Install opens
     * the app's link with ACTION_VIEW, close dismisses the dialog and plays index, and the
     * checkbox sets check_notshow.
     */
    private void showDialogApp() {
        if (FileManager.arr_appplayer != null) {
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog cannot be cancelled with back, so the close image is the way out, and
            // closing also starts playback.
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
                        // If the link cannot be opened, the exception is swallowed and the dialog
                        // stays up.
                        i.setData(Uri.parse(FileManager.arr_appplayer.get(0).getLink_app() + ""));
                        getActivity().startActivity(i);
                    } catch (Exception ex) {

                    }


                }
            });

            ImageView img_close = (ImageView) dialog.findViewById(R.id.img_close);
            img_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    playVideo(index);

                }
            });
            ImageView img_logo = (ImageView) dialog.findViewById(R.id.img_logo);

            Glide.with(getActivity())
                    .load(FileManager.arr_appplayer.get(0).getLink_img())
                    .placeholder(R.drawable.btn_play)
                    .into(img_logo);

            //check not show
            final CheckBox ck_not_show = (CheckBox) dialog.findViewById(R.id.ck_not_show);
            ck_not_show.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                    if (ck_not_show.isChecked()) {
                        // commit writes the flag at once. Unticking the box writes false, so the
                        // dialog returns on later taps.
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
     * Asks PackageManager for the package's info; NameNotFoundException means it is not installed.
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
     * Only forwards the index to playAudio.
     */
    private void  playVideo(int index)
    {


            playAudio(index);

    }






    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateView posts a new progress poller for the next view.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // player is set once this fragment's own binding connects. The service was started
        // too, so the music goes on; the next tap binds again.
        if (player != null) {
            getActivity().unbindService(serviceConnection);
            player = null;
            serviceBound = false;
        }
    }


    private MediaPlayerService player;
    /**
     * Static, so it is shared by every instance. The connection callbacks below and onDestroy set
     * and clear it.
     */
    public static boolean serviceBound = false;

    /**
     * Shows the player bar, then hands the track to the service. While serviceBound is false, it
     * stores the list and index, then starts and binds the service. Once bound, it restarts a
     * paused player, stores the list and index again and broadcasts the play-new-audio action.
     */
    private void playAudio(int audioIndex) {
        //Check is service is active
        Log.d("test_boolean",""+serviceBound);
        if (bottomsheet_musicplayer.getVisibility()==View.GONE)
        {
            bottomsheet_musicplayer.setVisibility(View.VISIBLE);

        }

        if (!serviceBound) {
            //Store the audio list and index
            StorageUtil storage = new StorageUtil(getActivity());
            storage.storeAudio(mMusicList);
            storage.storeAudioIndex(audioIndex);

            Intent playerIntent = new Intent(getActivity(), MediaPlayerService.class);
            getActivity().startService(playerIntent);
            getActivity().bindService(playerIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        } else {
            // Restarting here also resets isPlayed and the icon so that the play/pause button
            // matches the player.
            if (!mediaPlayer.isPlaying())  {
                mediaPlayer.start();
                isPlayed=true;
                img_pause.setImageResource(R.drawable.ic_pause);
            }
            //Store the new audioIndex
            StorageUtil storage = new StorageUtil(getActivity());
            // The list goes too, since a delete may have changed it since the service read it.
            storage.storeAudio(mMusicList);
            // Both values are written before the broadcast goes out.
            storage.storeAudioIndex(audioIndex);

            //Service is active
            //Send a broadcast to the service -> PLAY_NEW_AUDIO


            Intent broadcastIntent = new Intent("com.example.audioplayer.PlayNewAudio");
            getActivity().sendBroadcast(broadcastIntent);
        }
    }

    //Binding this Client to the AudioPlayer Service
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Cast the IBinder and get the service instance
            MediaPlayerService.LocalBinder binder = (MediaPlayerService.LocalBinder) service;
            // The cast works only for the local binder MediaPlayerService returns. A non-null
            // player is what onDestroy checks before unbinding.
            player = binder.getService();
            serviceBound = true;

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared here. player keeps its reference, so onDestroy still
            // unbinds.
            serviceBound = false;
        }
    };




}
