/*
 * Runs on an AsyncTask background thread and turns a JSON array string into a list of
 * NavDrawerItem entries. doInBackground logs its first parameter and passes it to loadCategories,
 * which parses it as JSON text; it does not fetch it, despite the local name url. A returned list
 * starts with three fixed entries, Music, Video and Downloads, followed by one entry per array
 * element. Null, empty or unparsable input yields null instead of a list.
 */
package com.zenravik.videodownloader.json;

import android.os.AsyncTask;
import android.util.Log;

import com.zenravik.videodownloader.model.NavDrawerItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategroriesJson extends AsyncTask<String, Void, ArrayList<NavDrawerItem>> {

    private ArrayList<NavDrawerItem> arr_category;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected ArrayList<NavDrawerItem> doInBackground(String... params) {
        // Only params[0] is read, so calling execute with no arguments throws here.
        String url = params[0];
        Log.d("test_json", "" + url);
        arr_category = loadCategories(url);
        return arr_category;
    }

    /**
     * The fixed entries are added before the input is checked, but they are dropped when arr is
     * set to null, so the caller gets either null or at least three items. Example:
     * [{"name":"News"}] gives four items, the last titled News with an empty url and icon.
     */
    private ArrayList<NavDrawerItem> loadCategories(String data) {
        ArrayList<NavDrawerItem> arr = new ArrayList<NavDrawerItem>();
        {
            NavDrawerItem item = new NavDrawerItem();
            item.setLink_icon("");
            item.setTitle("Music");
            item.setUrl("");
            arr.add(item);
        }
        {
            NavDrawerItem item = new NavDrawerItem();
            item.setLink_icon("");
            item.setTitle("Video");
            item.setUrl("");
            arr.add(item);
        }
        {
            NavDrawerItem item = new NavDrawerItem();
            item.setLink_icon("");
            item.setTitle("Downloads");
            item.setUrl("");
            arr.add(item);
        }
        try {
            // The equalsIgnoreCase test only matches the empty string, and the inner length check
            // repeats it.
            if (data != null && !"".equalsIgnoreCase(data)) {
                String url = "";
                String name = "";
                String link_image = "";

                if (data != null && data.length() > 0) {
                    JSONArray array = new JSONArray(data);
                    if (array != null) {
                        int i = 0;
                        while (i < array.length()) {
                            // getJSONObject throws if an element is not an object, and the catch
                            // then discards the whole list, including entries already added.
                            JSONObject object = array.getJSONObject(i);
                            // A key missing from this element leaves its value empty.
                            url = "";
                            name = "";
                            link_image = "";
                            if (object.has("url")) {
                                url = object.getString("url");
                            }
                            if (object.has("name")) {
                                name = object.getString("name");
                            }

                            if (object.has("link_image")) {
                                link_image = object.getString("link_image");
                            }
                            NavDrawerItem item = new NavDrawerItem();
                            item.setLink_icon(link_image);
                            item.setTitle(name);
                            item.setUrl(url);
                            arr.add(item);
                            i++;

                        }
                    }
                }
            } else {
                arr = null;
            }
        } catch (Exception e) {
            arr = null;
        }

        return arr;
    }
}
