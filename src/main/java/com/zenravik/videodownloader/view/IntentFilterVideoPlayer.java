/*
 * Plays the video named by the launching intent's data URI in the player library's full-screen
 * view. On back press it checks static flags held by the player, MainActivity and BrowserActivity
 * to decide between leaving the player and returning to the main screen.
 */
package com.zenravik.videodownloader.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

public class IntentFilterVideoPlayer extends AppCompatActivity {
    private Uri data = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        data = intent.getData();

        // A file URI is played from its local path, any other link (web, content) as it is
        if (!"file".equals(Uri.parse(data + "").getScheme())) {
            JCVideoPlayerStandard.startFullscreen(IntentFilterVideoPlayer.this, JCVideoPlayerStandard.class, data + "", data + "");

        } else {
            // getPath drops the file scheme, so the player gets a plain local path, passed as both
            // string arguments.
            JCVideoPlayerStandard.startFullscreen(IntentFilterVideoPlayer.this, JCVideoPlayerStandard.class, Uri.parse(data + "").getPath(), "" + Uri.parse(data + "").getPath());

        }
    }

    @Override
    public void onBackPressed() {
        System.out.println("test_boolean: " + JCVideoPlayerStandard.isPlayed);
        // While isPlayed is set, the flag is cleared and the player's own backPress runs before
        // this screen finishes.
        if (!JCVideoPlayerStandard.isPlayed) {
            // If neither MainActivity nor BrowserActivity is flagged as open, MainActivity is
            // started so that closing the player still leads to an app screen.
            if (!MainActivity.isOpenMain && !BrowserActivity.isActive) {
                Intent it = new Intent(IntentFilterVideoPlayer.this, MainActivity.class);
                startActivity(it);
                finish();

            } else {
                finish();
            }
        } else {
            JCVideoPlayerStandard.isPlayed = false;
            JCVideoPlayerStandard.backPress();
            finish();
        }


    }
}
