/*
 * Stand-in for the folder picker under its 1.x name. The app reads the chosen folder from the
 * static current_path, which the served exfilepicker 2.1 keeps under other names; this activity
 * hands on to the 2.1 picker (one folder) and puts its answer there.
 */
package ru.bartwell.exfilepicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;

import ru.bartwell.exfilepicker.data.ExFilePickerResult;

public class ExFilePickerActivity extends Activity {
    /**
     * The chosen folder's absolute path with no trailing separator, or "" when none was chosen.
     */
    public static String current_path = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        current_path = "";
        ExFilePicker exFilePicker = new ExFilePicker();
        exFilePicker.setCanChooseOnlyOneItem(true);
        exFilePicker.setChoiceType(ExFilePicker.ChoiceType.DIRECTORIES);
        exFilePicker.start(this, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ExFilePickerResult result = data == null ? null : ExFilePickerResult.getFromIntent(data);
        if (result != null && result.getCount() > 0) {
            current_path = new File(result.getPath(), result.getNames().get(0)).getAbsolutePath();
        }
        setResult(resultCode);
        finish();
    }
}
