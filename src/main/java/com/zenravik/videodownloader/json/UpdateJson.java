/*
 * Runs on an AsyncTask background thread and parses a JSON array string of update details into a
 * list with one UpdateData per element. doInBackground passes its first parameter to loadUpdates
 * and keeps the result in arr_update as well as returning it. Null, empty or malformed input
 * yields null.
 */
package com.zenravik.videodownloader.json;

import android.os.AsyncTask;

import com.zenravik.videodownloader.model.UpdateData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateJson extends AsyncTask<String,Void,ArrayList<UpdateData>> {

    private ArrayList<UpdateData> arr_update;

    @Override
    protected ArrayList<UpdateData> doInBackground(String... strings) {
        arr_update = loadUpdates(strings[0]);
        return arr_update;
    }

    private ArrayList<UpdateData> loadUpdates(String data) {
        ArrayList<UpdateData> arr = new ArrayList<>();
        try {
            if (data != null && !"".equalsIgnoreCase(data)) {
                // These values are declared outside the loop and are not reset for each element,
                // so a key missing from one element keeps the previous element's value. Example:
                // [{"forceUpdate":true},{}] gives two items, both with forceUpdate true.
                boolean availableNewVersion = false;
                boolean forceUpdate = false;
                String whatsNew = "";
                String versionName = "";

                if (data != null && data.length() > 0) {
                    JSONArray array = new JSONArray(data);
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            if (object.has("availableNewVersion")) {
                                // A value that cannot be read as a boolean throws, and the catch
                                // then returns null for the whole array.
                                availableNewVersion = object.getBoolean("availableNewVersion");
                            }
                            if (object.has("forceUpdate")) {
                                forceUpdate = object.getBoolean("forceUpdate");
                            }
                            if (object.has("whatsNew")) {
                                whatsNew = object.getString("whatsNew");
                            }
                            if (object.has("versionName")) {
                                versionName = object.getString("versionName");
                            }
                            UpdateData update = new UpdateData();
                            update.setAvailableNewVersion(availableNewVersion);
                            update.setForceUpdate(forceUpdate);
                            update.setWhatsNew(whatsNew);
                            update.setVersionName(versionName);
                            arr.add(update);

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
