/*
 * Runs the Setting activity under Robolectric through one long test, sharing a single handle on
 * the "my_data" preferences so each check reads what the step before it stored. The Wi-Fi box is
 * ticked and then checked again on a freshly built activity. For each folder row, the test clicks
 * it, takes the started intent from the shadow, writes the picker's static current_path by hand
 * and delivers the result. The about, contact and terms rows are clicked last. The steps depend on
 * their order: the path_video written midway decides where the next music pick lands.
 */
package com.zenravik.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zenravik.videodownloader.view.Setting;
import com.zenravik.videodownloader.view.TermOfService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import ru.bartwell.exfilepicker.ExFilePickerActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    @Test
    public void settingsSaveFoldersWifiAndOpenTheirPages() throws Exception {
        Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
        SharedPreferences pre = setting.getSharedPreferences("my_data", Context.MODE_PRIVATE);
        ((CheckBox) setting.findViewById(R.id.isWIFI)).performClick();
        assertTrue(pre.getBoolean("check_wifi", false));
        // A second instance must show the box ticked, so the value has to come from preferences
        // rather than from the first instance's views.
        setting = Robolectric.buildActivity(Setting.class).setup().get();
        assertTrue(((CheckBox) setting.findViewById(R.id.isWIFI)).isChecked());

        // On a fresh install video is in MuviGGDownloaded/Video/, so music may have MuviGGDownloaded.
        String muvi = Environment.getExternalStorageDirectory() + File.separator + "MuviGGDownloaded";
        setting.findViewById(R.id.curent_path_music).performClick();
        // Started intents queue up on the shadow, and each click here is followed by exactly one
        // read, so every later read gets the intent of its own click.
        Intent picker = shadowOf(setting).getNextStartedActivity();
        assertEquals(ExFilePickerActivity.class.getName(), picker.getComponent().getClassName());
        // The picker never actually runs here, so the test writes the folder it would have chosen
        // before handing back RESULT_OK.
        ExFilePickerActivity.current_path = muvi;
        shadowOf(setting).receiveResult(picker, Activity.RESULT_OK, null);
        assertEquals(muvi + File.separator, pre.getString("path_music", ""));

        // Music chosen in the folder video already uses goes into its Audio subfolder.
        File media = new File(setting.getFilesDir(), "Media");
        media.mkdirs();
        // commit writes at once rather than later, so the next picker result already sees this
        // video folder.
        pre.edit().putString("path_video", media.getPath() + File.separator).commit();
        setting.findViewById(R.id.curent_path_music).performClick();
        picker = shadowOf(setting).getNextStartedActivity();
        ExFilePickerActivity.current_path = media.getPath();
        shadowOf(setting).receiveResult(picker, Activity.RESULT_OK, null);
        // Worked example: picking files/Media while path_video is files/Media/ stores
        // files/Media/Audio/, creates that folder and shows it as the current path.
        String audio = media.getPath() + File.separator + "Audio" + File.separator;
        assertEquals(audio, pre.getString("path_music", ""));
        assertTrue(new File(audio).isDirectory());
        assertEquals("Current path: " + audio, ((TextView) setting.findViewById(R.id.txt_path_music)).getText().toString());

        // Another folder is kept as chosen.
        File movies = new File(setting.getFilesDir(), "Movies");
        // Movies is never created on disk, yet the chosen path is still stored with a separator
        // added.
        setting.findViewById(R.id.curent_path_video).performClick();
        picker = shadowOf(setting).getNextStartedActivity();
        ExFilePickerActivity.current_path = movies.getPath();
        shadowOf(setting).receiveResult(picker, Activity.RESULT_OK, null);
        assertEquals(movies.getPath() + File.separator, pre.getString("path_video", ""));

        // Nothing chosen changes nothing.
        setting.findViewById(R.id.curent_path_video).performClick();
        picker = shadowOf(setting).getNextStartedActivity();
        ExFilePickerActivity.current_path = "";
        // A cancelled pick with an empty path must keep the value stored before it.
        shadowOf(setting).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertEquals(movies.getPath() + File.separator, pre.getString("path_video", ""));

        setting.findViewById(R.id.txt_about1).performClick();
        assertEquals(View.VISIBLE, setting.findViewById(R.id.txt_about).getVisibility());
        setting.findViewById(R.id.txt_about1).performClick();
        assertEquals(View.GONE, setting.findViewById(R.id.txt_about).getVisibility());
        setting.findViewById(R.id.txt_contact1).performClick();
        assertEquals(View.VISIBLE, setting.findViewById(R.id.txt_contact2).getVisibility());

        setting.findViewById(R.id.txt_contact2).performClick();
        // The contact row starts a chooser whose EXTRA_INTENT holds the mail intent, and the
        // scheme-specific part of a mailto URI is the bare address.
        Intent mail = shadowOf(setting).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@videoapp.example", mail.getData().getSchemeSpecificPart());

        setting.findViewById(R.id.termofservice).performClick();
        Intent terms = shadowOf(setting).getNextStartedActivity();
        assertEquals(TermOfService.class.getName(), terms.getComponent().getClassName());
        // Built from the captured intent, so whatever it carries reaches the activity; not
        // finishing means it stays open after setup.
        TermOfService termOfService = Robolectric.buildActivity(TermOfService.class, terms).setup().get();
        assertFalse(termOfService.isFinishing());
    }
}
