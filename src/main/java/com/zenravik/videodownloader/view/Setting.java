/*
 * Runs the settings screen: a download folder for audio, one for video, and a Wi-Fi flag, all kept
 * in the "my_data" SharedPreferences. It also toggles the about and contact texts and opens the
 * email and terms-of-service screens. Each folder is picked with ExFilePickerActivity, started for
 * a result. onActivityResult then reads the chosen folder from that picker's static current_path,
 * not from the returned intent. pre and edit are set in onCreate before any listener or result
 * handler uses them.
 */
package com.zenravik.videodownloader.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenravik.videodownloader.R;

import java.io.File;

import ru.bartwell.exfilepicker.ExFilePickerActivity;

public class Setting extends AppCompatActivity {
    private Toolbar toolbar;
    private SharedPreferences pre;
    /**
     * One editor shared by every listener and by onActivityResult; each change is written with
     * commit, which saves synchronously.
     */
    SharedPreferences.Editor edit;
    /**
     * Cached folder paths; both the defaults and every stored value end with a file separator.
     */
    private String path_music, path_video;
    /**
     * Request codes that tell onActivityResult which folder setting the picker result belongs to.
     */
    private static final int EX_FILE_PICKER_RESULT_MUSIC = 0;
    private static final int EX_FILE_PICKER_RESULT_VIDEO = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_setting);
        // All setup runs in one try block, so an exception stops the remaining listener setup at
        // that point without any message.
        try {
            pre = getSharedPreferences("my_data", Context.MODE_PRIVATE);
            edit = pre.edit();
            init();
            // When nothing is stored, the default is <external storage>/MuviGGDownloaded/Audio/,
            // with a trailing separator.
            path_music = pre.getString("path_music", Environment.getExternalStorageDirectory() + File.separator
                    + "MuviGGDownloaded" + File.separator + "Audio" + File.separator);

            path_video = pre.getString("path_video", Environment.getExternalStorageDirectory() + File.separator
                    + "MuviGGDownloaded" + File.separator + "Video" + File.separator);


            ((TextView) findViewById(R.id.txt_path_music)).setText("Current path: " + path_music);
            ((TextView) findViewById(R.id.txt_path_video)).setText("Current path: " + path_video);
            ((LinearLayout) findViewById(R.id.curent_path_music)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(Setting.this, ExFilePickerActivity.class);
                    it.putExtra("ViewType", 2);

                    // The picked folder is handled in onActivityResult under this request code.
                    startActivityForResult(it, EX_FILE_PICKER_RESULT_MUSIC);
                }
            });

            ((LinearLayout) findViewById(R.id.curent_path_video)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(Setting.this, ExFilePickerActivity.class);
                    it.putExtra("ViewType", 2);

                    startActivityForResult(it, EX_FILE_PICKER_RESULT_VIDEO);

                }
            });


            // The checkbox is restored before its listener is attached, so setting the saved state
            // does not write it back.
            if (pre.getBoolean("check_wifi", false)) {
                ((CheckBox) findViewById(R.id.isWIFI)).setChecked(true);

            } else {
                ((CheckBox) findViewById(R.id.isWIFI)).setChecked(false);
            }


            ((CheckBox) findViewById(R.id.isWIFI)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Reads the checkbox itself rather than isChecked; both hold the same new
                    // state, which is stored as check_wifi.
                    if (((CheckBox) findViewById(R.id.isWIFI)).isChecked()) {
                        edit.putBoolean("check_wifi", true);
                    } else {
                        edit.putBoolean("check_wifi", false);
                    }
                    edit.commit();
                }
            });
            final TextView txt_about = (TextView) findViewById(R.id.txt_about);
            final TextView txt_about1 = (TextView) findViewById(R.id.txt_about1);
            txt_about1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The about text's visibility is toggled on each tap, starting from its
                    // visibility in the layout.
                    if (txt_about.getVisibility() == View.GONE) {
                        txt_about.setVisibility(View.VISIBLE);
                    } else {
                        txt_about.setVisibility(View.GONE);
                    }
                }
            });

            final TextView txt_contact = (TextView) findViewById(R.id.txt_contact);
            final TextView txt_contact1 = (TextView) findViewById(R.id.txt_contact1);
            final TextView txt_contact2 = (TextView) findViewById(R.id.txt_contact2);
            txt_contact1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The contact text and the email link are shown or hidden together, based on
                    // txt_contact's current visibility.
                    if (txt_contact.getVisibility() == View.GONE) {
                        txt_contact.setVisibility(View.VISIBLE);
                        txt_contact2.setVisibility(View.VISIBLE);
                    } else {
                        txt_contact.setVisibility(View.GONE);
                        txt_contact2.setVisibility(View.GONE);
                    }
                }
            });

            txt_contact2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String email = "support@videoapp.example";

                        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle
                        // mailto; any exception from starting it is ignored.
                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                "mailto", email, null));
                        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Subject");
                        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Body");
                        startActivity(Intent.createChooser(emailIntent, "Send email support..."));
                    } catch (Exception ex) {

                    }
                }
            });
            TextView txt_term = (TextView) findViewById(R.id.termofservice);
            txt_term.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(Setting.this, TermOfService.class);
                    startActivity(it);
                }
            });

        } catch (Exception t) {

        }



    }

    /**
     * Installs the toolbar as the action bar with an up arrow; tapping it finishes this activity.
     * A failure here is caught and leaves the toolbar without this setup.
     */
    private void init() {
        try {
            toolbar = (Toolbar) findViewById(R.id.toolbar);

            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } catch (Exception t) {
        }


    }

    // A folder that is already used by the other media type gets its own subfolder
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode and data are not used; an empty current_path leaves the music setting
        // unchanged.
        if (requestCode == EX_FILE_PICKER_RESULT_MUSIC) {
            // The video path is read again from preferences because the video handler may have
            // changed it since onCreate.
            path_video = pre.getString("path_video", Environment.getExternalStorageDirectory() + File.separator
                    + "MuviGGDownloaded" + File.separator + "Video" + File.separator);
            Log.d("test_path", "PathVideo: " + path_video);
            Log.d("test_path", "PathSelected: " + ExFilePickerActivity.current_path);
            if (!ExFilePickerActivity.current_path.equals("")) {
                // Exact string match: with video at "/sd/Movies/", picking "/sd/Movies" gives
                // "/sd/Movies/" and a match, so music goes to "/sd/Movies/Audio/" instead.
                if (path_video.equals(ExFilePickerActivity.current_path + File.separator)) {
                    try {
                        // Both branches store the same Audio subfolder path; they differ only in
                        // creating the folder when it is missing, and the result of mkdir is not
                        // checked.
                        if (!new File(ExFilePickerActivity.current_path + File.separator + "Audio").exists()) {
                            new File(ExFilePickerActivity.current_path + File.separator + "Audio").mkdir();

                            ((TextView) findViewById(R.id.txt_path_music)).setText("Current path: " + ExFilePickerActivity.current_path + File.separator + "Audio" + File.separator);
                            edit.putString("path_music", ExFilePickerActivity.current_path + File.separator + "Audio" + File.separator).commit();
                        } else {
                            ((TextView) findViewById(R.id.txt_path_music)).setText("Current path: " + ExFilePickerActivity.current_path + File.separator + "Audio" + File.separator);
                            edit.putString("path_music", ExFilePickerActivity.current_path + File.separator + "Audio" + File.separator).commit();
                        }

                    } catch (Exception t) {

                    }
                } else {
                    ((TextView) findViewById(R.id.txt_path_music)).setText("Current path: " + ExFilePickerActivity.current_path);
                    // The stored value gets a trailing separator, so picking "/sd/Music" saves
                    // "/sd/Music/" while the label shows it without one.
                    edit.putString("path_music", ExFilePickerActivity.current_path + File.separator).commit();
                }
            }
        }


        // Mirrors the music branch with the roles swapped; here the empty-path check comes before
        // the music path is read again.
        if (requestCode == EX_FILE_PICKER_RESULT_VIDEO) {
            if (!ExFilePickerActivity.current_path.equals("")) {
                path_music = pre.getString("path_music", Environment.getExternalStorageDirectory() + File.separator
                        + "MuviGGDownloaded" + File.separator + "Audio" + File.separator);
                Log.d("test_path", "PathMudic: " + path_music);
                Log.d("test_path", "PathSelected: " + ExFilePickerActivity.current_path);
                // With music at "/sd/Music/", picking "/sd/Music" matches, so video goes to
                // "/sd/Music/Video/".
                if (path_music.equals(ExFilePickerActivity.current_path + File.separator)) {
                    try {
                        if (!new File(ExFilePickerActivity.current_path + File.separator + "Video").exists()) {
                            new File(ExFilePickerActivity.current_path + File.separator + "Video").mkdir();

                            ((TextView) findViewById(R.id.txt_path_video)).setText("Current path: " + ExFilePickerActivity.current_path + File.separator + "Video" + File.separator);
                            edit.putString("path_video", ExFilePickerActivity.current_path + File.separator + "Video" + File.separator).commit();
                        } else {
                            ((TextView) findViewById(R.id.txt_path_video)).setText("Current path: " + ExFilePickerActivity.current_path + File.separator + "Video" + File.separator);
                            edit.putString("path_video", ExFilePickerActivity.current_path + File.separator + "Video" + File.separator).commit();
                        }

                    } catch (Exception t) {

                    }
                } else {
                    ((TextView) findViewById(R.id.txt_path_video)).setText("Current path: " + ExFilePickerActivity.current_path);
                    // Saved with a trailing separator, matching the form the music branch compares
                    // against.
                    edit.putString("path_video", ExFilePickerActivity.current_path + File.separator).commit();

                }
            }
        }
    }


}
