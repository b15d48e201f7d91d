/*
 * Keeps the song list as Gson JSON text and the index as an int in one private preferences file,
 * so any new StorageUtil, over any Context of the app, reads what another wrote.
 */
package com.zenravik.videodownloader.mediamusicplayer;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenravik.videodownloader.model.Audio;

import java.util.ArrayList;

/**
 * Hands the song list and the index to play from MusicFragment to MediaPlayerService, in
 * preferences of its own.
 */
public class StorageUtil {
    private static final String STORAGE = "com.zenravik.videodownloader.STORAGE";
    private SharedPreferences pre;

    public StorageUtil(Context context) {
        pre = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
    }

    public void storeAudio(ArrayList<Audio> arrayList) {
        // commit writes synchronously, so a read right after this call sees the new list.
        pre.edit().putString("audioArrayList", new Gson().toJson(arrayList)).commit();
    }

    public ArrayList<Audio> loadAudio() {
        // With nothing stored the JSON is null and Gson returns null.
        return new Gson().fromJson(pre.getString("audioArrayList", null), new TypeToken<ArrayList<Audio>>() {}.getType());
    }

    public void storeAudioIndex(int index) {
        pre.edit().putInt("audioIndex", index).commit();
    }

    public int loadAudioIndex() {
        // -1 when no index has been stored.
        return pre.getInt("audioIndex", -1);
    }
}
