package com.zenravik.videodownloader.json;

import android.os.AsyncTask;
import android.util.Log;

import com.zenravik.videodownloader.model.NavDrawerItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Background task that turns a JSON array string into drawer items; the result is null when the
 * input is empty or cannot be parsed.
 */
public class CategroriesJson extends AsyncTask<String, Void, ArrayList<NavDrawerItem>> {

    private ArrayList<NavDrawerItem> arr_tube;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected ArrayList<NavDrawerItem> doInBackground(String... params) {
        // The URL must be passed as the first argument; calling execute with no arguments throws
        // here.
        String url = params[0];
        Log.d("test_json", "" + url);
        arr_tube = new ArrayList<NavDrawerItem>();
        arr_tube = LoadCatagrory(url);
        return arr_tube;
    }

    /**
     * The list always starts with the fixed Music, Video and Downloads entries, followed by one
     * item per array element, in array order.
     */
    private ArrayList<NavDrawerItem> LoadCatagrory(String data) {
        ArrayList<NavDrawerItem> arr = new ArrayList<NavDrawerItem>();
        {
            NavDrawerItem ads = new NavDrawerItem();
            ads.setLink_icon("");
            ads.setTitle("Music");
            ads.setUrl("");
            arr.add(ads);
        }
        {
            NavDrawerItem ads = new NavDrawerItem();
            ads.setLink_icon("");
            ads.setTitle("Video");
            ads.setUrl("");
            arr.add(ads);
        }
        {
            NavDrawerItem ads = new NavDrawerItem();
            ads.setLink_icon("");
            ads.setTitle("Downloads");
            ads.setUrl("");
            arr.add(ads);
        }
        try {
            if (data != null && !"".equalsIgnoreCase(data)) {
                String url_icon = "";
                String name = "";
                String link_image = "";

                if (data != null && data.length() > 0) {
                    JSONArray timeline = new JSONArray(data);
                    if (timeline != null) {
                        int I = 0;
                        while (I < timeline.length()) {
                            JSONObject last = timeline.getJSONObject(I);
                            // A key missing from this element leaves its value empty.
                            url_icon = "";
                            name = "";
                            link_image = "";
                            if (last.has(String.valueOf("url"))) {
                                url_icon = last.getString(String.valueOf("url"));
                            }
                            if (last.has(String.valueOf("name"))) {
                                name = last.getString(String.valueOf("name"));
                            }

                            if (last.has(String.valueOf("link_image"))) {
                                link_image = last.getString(String.valueOf("link_image"));
                            }
                            NavDrawerItem ads = new NavDrawerItem();
                            ads.setLink_icon(link_image);
                            ads.setTitle(name);
                            ads.setUrl(url_icon);
                            arr.add(ads);
                            I++;

                        }
                    }
                }
            } else {
                // Empty input gives null rather than just the three fixed entries.
                arr = null;
            }
        } catch (Exception e) {
            // Any malformed element discards the whole list, including the fixed entries and items
            // already added.
            arr = null;
        }

        return arr;
    }
}
