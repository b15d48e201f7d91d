/*
 * Callback that receives the clicked view and its position in a list.
 */
package com.zenravik.videodownloader.mediamusicplayer;

import android.view.View;

public interface onItemClickListener {
    void onClick(View view, int position);
}
