package com.zenravik.videodownloader.json;

import android.os.AsyncTask;

import com.zenravik.videodownloader.model.UpdateData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Background task that parses update information from a JSON array string.
 */
public class UpdateJson extends AsyncTask<String,Void,ArrayList<UpdateData>> {

    private ArrayList<UpdateData> arr_update;

    @Override
    protected ArrayList<UpdateData> doInBackground(String... strings) {
        arr_update = new ArrayList<>();
        arr_update = LoadCatagrory(strings[0]);
        return arr_update;
    }

    /**
     * Returns one entry per array element. An empty array gives an empty list, but null or empty
     * input and any parse error give null.
     */
    private ArrayList<UpdateData> LoadCatagrory(String data) {
        ArrayList<UpdateData> arr = new ArrayList<>();
        try {
            if (data != null && !"".equalsIgnoreCase(data)) {
                // These values carry over between elements, so an element missing a key inherits
                // the previous element's value.
                boolean availableNewVersion = false;
                boolean forceUpdate = false;
                String whatsNew = "";
                String versionName = "";

                if (data != null && data.length() > 0) {
                    JSONArray timeline = new JSONArray(data);
                    if (timeline != null) {
                        for (int I = 0; I < timeline.length(); I++) {
                            JSONObject last = timeline.getJSONObject(I);
                            if (last.has(String.valueOf("availableNewVersion"))) {
                                // A value that is not a boolean throws, which turns the whole
                                // result into null.
                                availableNewVersion = last.getBoolean("availableNewVersion");
                            }
                            if (last.has(String.valueOf("forceUpdate"))) {
                                forceUpdate = last.getBoolean("forceUpdate");
                            }
                            if (last.has(String.valueOf("whatsNew"))) {
                                whatsNew = last.getString(String.valueOf("whatsNew"));
                            }
                            if (last.has(String.valueOf("versionName"))) {
                                versionName = last.getString(String.valueOf("versionName"));
                            }
                            UpdateData ads = new UpdateData();
                            ads.setAvailableNewVersion(availableNewVersion);
                            ads.setForceUpdate(forceUpdate);
                            ads.setWhatsNew(whatsNew);
                            ads.setVersionName(versionName);
                            arr.add(ads);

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
