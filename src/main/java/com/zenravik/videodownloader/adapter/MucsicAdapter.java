/*
 * Lists audio files with their title, size and duration, and gives each row a popup menu to play,
 * delete or share. Tapping a row's more button stores that row's position in the shared index
 * field and shows the QuickAction popup, whose listener then acts on the stored index. Play first
 * checks whether the app named by the first entry of FileManager.arr_appplayer is installed, and
 * it may offer that app in a dialog before opening the file. Delete removes the file and then the
 * list entry. Share sends a text link built from this app's package name.
 */
package com.zenravik.videodownloader.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenravik.videodownloader.R;
import com.zenravik.videodownloader.fragment.MusicFragment;
import com.zenravik.videodownloader.model.ActionItem;
import com.zenravik.videodownloader.model.Audio;
import com.zenravik.videodownloader.model.QuickAction;
import com.zenravik.videodownloader.model.SingleMediaScanner;
import com.zenravik.videodownloader.view.FileManager;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class MucsicAdapter extends BaseAdapter {

    private final Activity context;
    private ArrayList<Audio> listMusic;
    private QuickAction quickAction;
    private SharedPreferences pre;
    /**
     * Position of the row whose more button was tapped last; the popup reads it, so every action
     * applies to that row.
     */
    private int index;

    public MucsicAdapter(Activity mcontext, ArrayList<Audio> listMusic) {
        this.context = mcontext;
        this.listMusic = listMusic;
        try {
            // Holds the check_notshow flag, which lets a Play tap skip the install dialog.
            pre = context.getSharedPreferences("my_data", Context.MODE_PRIVATE);
            quickAction = new QuickAction(context, LinearLayout.VERTICAL);
            // Action ids 1, 2 and 3 are the cases matched in the switch below: play, delete and
            // share.
            ActionItem play_menu = new ActionItem(1, "Play", context.getResources().getDrawable(R.drawable.playmenu));
            ActionItem delete_menu = new ActionItem(2, "Delete", context.getResources().getDrawable(R.drawable.delete_menu));
            ActionItem share_menu = new ActionItem(3, "Share", context.getResources().getDrawable(R.drawable.share_menu));
            play_menu.setSticky(true);
            delete_menu.setSticky(true);
            share_menu.setSticky(true);
            quickAction.addActionItem(play_menu);
            quickAction.addActionItem(delete_menu);
            quickAction.addActionItem(share_menu);
            //here we set pop_menu_vi_item click listener
            quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
                @Override
                public void onItemClick(QuickAction source, int pos, int actionId) {
                    switch (actionId) {
                        case 1:
                            // Play goes through the install check, which may show a dialog instead
                            // of playing at once.
                            check_AppInstall(index);
                            break;
                        case 2:
                            deleteAudio(index);
                            break;
                        case 3:
                            try {
                                String appPackageName = context.getPackageName();
                                Intent it_share = new Intent(Intent.ACTION_SEND);
                                it_share.setType("text/plain");
                                it_share.putExtra(Intent.EXTRA_SUBJECT, "Muvi downloader");
                                // Shares a text link formed from this app's own package name, not
                                // the audio file.
                                it_share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + appPackageName);
                                context.startActivity(Intent.createChooser(it_share, "Share withs"));
                            } catch (Exception e) {
                            }
                            break;
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public int getCount() {
        return listMusic.size();
    }

    @Override
    public Object getItem(int position) {
        return listMusic.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so they shift when an earlier entry is deleted.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are reused but keep no view holder, so every bind looks up the child views again.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.layout_item_music_fr, null);
        }
        TextView txtTitle = (TextView) convertView.findViewById(R.id.txt_title_music);
        txtTitle.setText(listMusic.get(position).getTitle());
        TextView txtDuration = (TextView) convertView.findViewById(R.id.txt_duration);
        TextView txtSize = (TextView) convertView.findViewById(R.id.txt_size_music);
        txtSize.setText(getFileSize(listMusic.get(position).getSize()));
        txtDuration.setText("" + listMusic.get(position).getDuration());
        RelativeLayout img_more = (RelativeLayout) convertView.findViewById(R.id.img_more);
        // The listener is replaced on every bind, so a recycled row records its current position,
        // not the position it was first inflated for.
        img_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                index = position;
                quickAction.show(v);
            }
        });
        return convertView;
    }

    /**
     * Builds a readable size. The unit index is the whole part of log base 1024 of size, and the
     * value is size divided by 1024 to that power, with at most one decimal. Example: 1536 gives a
     * log ratio of about 1.06, so index 1, and 1536/1024 = 1.5 gives "1.5 KB". 500 gives index 0
     * and "500 B". Zero or a negative size gives a bare "0" with no unit.
     */
    public String getFileSize(long size) {
        String hrSize = "";
        if (size <= 0)
            hrSize = "0";
        else {
            String units[] = new String[]{"B", "KB", "MB", "GB", "TB"};
            int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
            hrSize = new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
        }
        return hrSize;
    }

    /**
     * Offers the app from the first FileManager.arr_appplayer entry: its message, name and logo,
     * an install button that opens its link, and a close image that dismisses the dialog and then
     * plays the selected audio. Does nothing when that list is null.
     */
    private void showDialogApp() {
        if (FileManager.arr_appplayer != null) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Not cancelable, so back or an outside tap leaves it open; here only the close image
            // dismisses it.
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.layout_appinstall);
            TextView txt_message = (TextView) dialog.findViewById(R.id.txt_message);
            txt_message.setText("" + FileManager.arr_appplayer.get(0).getMessage());
            TextView txt_nameapp = (TextView) dialog.findViewById(R.id.txt_nameapp);
            txt_nameapp.setText("" + FileManager.arr_appplayer.get(0).getName());
            Button btn_install = (Button) dialog.findViewById(R.id.btn_install);
            btn_install.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse("" + FileManager.arr_appplayer.get(0).getLink_app()));
                        context.startActivity(i);
                    } catch (Exception e) {
                    }
                }
            });
            ImageView img_close = (ImageView) dialog.findViewById(R.id.img_close);
            img_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    playAudio(index);
                }
            });
            ImageView img_logo = (ImageView) dialog.findViewById(R.id.img_logo);
            Glide
                    .with(context)
                    .load(FileManager.arr_appplayer.get(0).getLink_img())
                    .placeholder(R.drawable.btn_play)
                    .into(img_logo);
            final CheckBox ck_not_show = (CheckBox) dialog.findViewById(R.id.ck_not_show);
            ck_not_show.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Saving the box state means that, once it is ticked, later Play taps in
                    // check_AppInstall skip this dialog.
                    pre.edit().putBoolean("check_notshow", ck_not_show.isChecked()).commit();
                }
            });
            dialog.show();
        }
    }

    private void showOptionPlay() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.layout_option_player);
        Button btn_play_video = (Button) dialog.findViewById(R.id.btn_play_video);
        btn_play_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        Button btn_delete = (Button) dialog.findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        dialog.show();
    }

    /**
     * Plays right away when the list is null, when the named package is installed, or when the
     * user earlier chose not to be asked. Only otherwise does it show the dialog, whose close
     * image then plays.
     */
    private void check_AppInstall(int position) {
        if (FileManager.arr_appplayer != null) {
            boolean bln_app = appInstalledOrNot("" + FileManager.arr_appplayer.get(0).getPackage_name());
            if (bln_app) {
                playAudio(position);
            } else {
                if (pre.getBoolean("check_notshow", false)) {
                    playAudio(position);
                } else {
                    showDialogApp();
                }
            }
        } else {
            playAudio(position);
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not on the device, and
     * that is the only case read as not installed.
     */
    private boolean appInstalledOrNot(String packageName) {
        PackageManager packageManager = context.getPackageManager();
        boolean app_installed = false;
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    private void playAudio(int position) {
        File fileWithinMyDir = new File(listMusic.get(position).getData());
        // Made readable by everyone (ownerOnly false) so that the external player opened through
        // the file URI can read it.
        fileWithinMyDir.setReadable(true, false);
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        // NEW_TASK lets the activity start from this adapter's context. A failure, such as no
        // matching player, is only logged.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(fileWithinMyDir), "audio/*");
        try {
            context.startActivity(intent);
        } catch (Exception E) {
            Log.d("Error Play:  ", "" + E.toString());
        }

    }

    /**
     * Removes the list entry and refreshes only after the file is gone or was never there; any
     * failure is logged and leaves the list unchanged.
     */
    private void deleteAudio(int position) {
        try {
            // getData is a plain file path: read as a Uri, a '#' or '?' in it would cut it short.
            File afile = new File(listMusic.get(position).getData());
            // A file that stays on disk keeps its row.
            if (afile.exists() && !afile.delete()) {
                throw new IOException("Not deleted: " + afile);
            }
            // SingleMediaScanner is given the deleted file's path before the row goes away.
            new SingleMediaScanner(context, afile);
            listMusic.remove(position);
            // Refreshes through the adapter held in MusicFragment.mucsicAdapter, then hides the
            // popup.
            MusicFragment.mucsicAdapter.notifyDataSetChanged();
            quickAction.dismiss();
        } catch (Exception e) {
            Log.e("Error", "Delete file video: " + e.toString());
        }
    }
}
