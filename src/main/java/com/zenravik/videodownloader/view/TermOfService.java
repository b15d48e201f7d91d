/*
 * Displays the fixed layout_term layout; there is no state, menu or logic beyond inflating it in
 * onCreate.
 */
package com.zenravik.videodownloader.view;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zenravik.videodownloader.R;

/**
 * Shows the terms of service text.
 */
public class TermOfService extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_term);
    }
}
