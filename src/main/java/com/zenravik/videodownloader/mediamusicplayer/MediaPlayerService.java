/*
 * A bound and started service that plays one Audio at a time from the list loaded through
 * StorageUtil. onStartCommand and the PlayNewAudio broadcast both reload the list and index before
 * calling playAudio. Previous from the session, and next from the session or a finished track,
 * move the index with wrap-around and write it back to StorageUtil. The static player and the loop
 * and shuffle flags are shared with other classes, and playAudio writes the title and pause icon
 * straight into MusicFragment's static views.
 */
package com.zenravik.videodownloader.mediamusicplayer;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.zenravik.videodownloader.R;
import com.zenravik.videodownloader.fragment.MusicFragment;
import com.zenravik.videodownloader.model.Audio;

import java.util.ArrayList;
import java.util.Random;

/**
 * Plays the song list that MusicFragment stores through StorageUtil. Next and previous come in
 * through the transport controls of its own media session.
 */
public class MediaPlayerService extends Service implements MediaPlayer.OnCompletionListener {
    /**
     * Static and created lazily by playAudio; one instance is reused across tracks until onDestroy
     * releases it.
     */
    public static MediaPlayer mediaPlayer;
    /**
     * Null until the first onStartCommand creates the session.
     */
    public static MediaController.TransportControls transportControls;
    /**
     * Applied by playAudio at each track start, so a change to this flag alone takes effect from
     * the next track.
     */
    public static boolean isLoop = false;
    /**
     * When true, next picks a uniformly random index, which may be the current one.
     */
    public static boolean isRandomnext = false;
    private IBinder iBinder = new LocalBinder();
    private MediaSession mediaSession;
    private ArrayList<Audio> audioList;
    /**
     * -1 until a list is loaded.
     */
    private int audioIndex = -1;

    public class LocalBinder extends Binder {
        public MediaPlayerService getService() {
            return MediaPlayerService.this;
        }
    }

    /**
     * MusicFragment stores the list and the new index, then sends
     * com.example.audioplayer.PlayNewAudio.
     */
    private BroadcastReceiver playNewAudio = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            StorageUtil storage = new StorageUtil(getApplicationContext());
            // The list is read again too: a delete in MusicFragment shifts the rows after it.
            audioList = storage.loadAudio();
            audioIndex = storage.loadAudioIndex();
            playAudio();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return iBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered for the service's lifetime and unregistered in onDestroy.
        registerReceiver(playNewAudio, new IntentFilter("com.example.audioplayer.PlayNewAudio"));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        StorageUtil storage = new StorageUtil(getApplicationContext());
        audioList = storage.loadAudio();
        audioIndex = storage.loadAudioIndex();
        // Only the first start creates the session; later starts reuse it.
        if (mediaSession == null) {
            initMediaSession();
        }
        playAudio();
        // If the process is killed, the system does not restart the service on its own.
        return START_NOT_STICKY;
    }

    private void initMediaSession() {
        mediaSession = new MediaSession(getApplicationContext(), "AudioPlayer");
        transportControls = mediaSession.getController().getTransportControls();
        mediaSession.setActive(true);
        mediaSession.setCallback(new MediaSession.Callback() {
            @Override
            public void onSkipToNext() {
                skipToNext();
            }

            @Override
            public void onSkipToPrevious() {
                // Wraps backward: from index 0 of five songs it goes to 4.
                if (audioIndex <= 0) {
                    audioIndex = audioList.size() - 1;
                } else {
                    audioIndex--;
                }
                // Stored so the index kept in StorageUtil matches what is playing.
                new StorageUtil(getApplicationContext()).storeAudioIndex(audioIndex);
                playAudio();
            }
        });
    }

    private void skipToNext() {
        if (isRandomnext) {
            audioIndex = new Random().nextInt(audioList.size());
        } else if (audioIndex >= audioList.size() - 1) {
            audioIndex = 0;
        } else {
            audioIndex++;
        }
        new StorageUtil(getApplicationContext()).storeAudioIndex(audioIndex);
        playAudio();
    }

    private void playAudio() {
        Audio activeAudio = audioList.get(audioIndex);
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(this);
        }
        // reset stops any current track and returns the player to its idle state, the only one in
        // which setDataSource is accepted.
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(activeAudio.getData());
            // prepare is synchronous and blocks the calling thread until the source is ready.
            mediaPlayer.prepare();
        } catch (Exception e) {
            // On any failure the player stays reset and silent, and the fragment's views are left
            // unchanged.
            Log.e("Error", "Play audio: " + e.toString());
            return;
        }
        // reset clears looping, so repeat carries over to the new track.
        mediaPlayer.setLooping(isLoop);
        mediaPlayer.start();
        // The new track plays even when the old one was paused, so the play button follows it.
        MusicFragment.isPlayed = true;
        MusicFragment.img_pause.setImageResource(R.drawable.ic_pause);
        MusicFragment.txt_title_audio.setText(activeAudio.getTitle());
    }

    /**
     * A looping player never completes, so repeat keeps the same track.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // Reached only when a track ends without looping; it moves on just as the next control
        // does.
        skipToNext();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Released and nulled so a later instance creates a fresh player.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (mediaSession != null) {
            mediaSession.release();
        }
        unregisterReceiver(playNewAudio);
    }
}
