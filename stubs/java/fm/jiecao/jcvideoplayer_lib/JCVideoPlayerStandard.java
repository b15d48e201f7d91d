/*
 * Stand-in for the video player library. The app was made with a modified build of
 * JCVideoPlayerStandard that has a static isPlayed, which the served jiecaovideoplayer lacks; a
 * video player is a renderer, so this plain stand-in shows an android.widget.VideoView over the
 * calling activity instead.
 */
package fm.jiecao.jcvideoplayer_lib;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

public class JCVideoPlayerStandard {
    /**
     * True once the video has started playing, until backPress.
     */
    public static boolean isPlayed = false;
    private static VideoView videoView;

    /**
     * Plays the path or URL in a full-window view over the calling activity; the title is not
     * shown.
     */
    public static void startFullscreen(Context context, Class _class, String url, Object... title) {
        ViewGroup content = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
        videoView = new VideoView(context);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                isPlayed = true;
            }
        });
        videoView.setVideoPath(url);
        content.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        videoView.start();
    }

    /**
     * Stops the video and takes its view away.
     */
    public static void backPress() {
        if (videoView != null) {
            videoView.stopPlayback();
            ((ViewGroup) videoView.getParent()).removeView(videoView);
            videoView = null;
        }
    }
}
