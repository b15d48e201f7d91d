/*
 * Shows a list of video files as rows with a thumbnail, title, duration and size. Each row's
 * "more" button opens one shared popup menu offering Play, Delete and Share. The button stores its
 * row position in the `index` field before showing the menu, and the menu handler reads that
 * field, so the field must be set before the popup appears. Play first looks at the first entry of
 * the static `FileManager.arr_appplayer` list: if that app is not installed and the user has not
 * ticked "don't show", a promotion dialog appears; otherwise the video opens fullscreen. Delete
 * removes the file, its matching entry in `DownloadFragment`'s static list, and its row here.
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
import com.zenravik.videodownloader.fragment.DownloadFragment;
import com.zenravik.videodownloader.fragment.VideoFragment;
import com.zenravik.videodownloader.model.ActionItem;
import com.zenravik.videodownloader.model.QuickAction;
import com.zenravik.videodownloader.model.SingleMediaScanner;
import com.zenravik.videodownloader.model.VideoBean;
import com.zenravik.videodownloader.view.FileManager;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class VideoAdapter extends BaseAdapter {
    private Activity context;
    private ArrayList<VideoBean> listVideo;
    /**
     * Private preferences file "my_data"; its only key used here is "check_notshow", written by
     * the promotion dialog's checkbox and read by `check_AppInstall`.
     */
    private SharedPreferences pre;
    private SharedPreferences.Editor edit;
    private QuickAction quickAction;
    /**
     * Position of the row whose menu was opened last; it is set in `getView`'s click handler and
     * read by the menu actions and by the promotion dialog's close button.
     */
    private int index;

    public VideoAdapter(Activity mcontext, ArrayList<VideoBean> listVideo) {
        super();
        this.context = mcontext;
        this.listVideo = listVideo;
        try {
            pre = context.getSharedPreferences("my_data", Context.MODE_PRIVATE);
            edit = pre.edit();
            // One popup is built once and shared by every row; which row it acts on comes only
            // from `index`.
            quickAction = new QuickAction(context, LinearLayout.VERTICAL);
            ActionItem playItem = new ActionItem(1, "Play", context.getResources().getDrawable(R.drawable.playmenu));
            ActionItem deleteItem = new ActionItem(2, "Delete", context.getResources().getDrawable(R.drawable.delete_menu));
            ActionItem shareItem = new ActionItem(3, "Share", context.getResources().getDrawable(R.drawable.share_menu));

            playItem.setSticky(true);
            deleteItem.setSticky(true);
            shareItem.setSticky(true);

            quickAction.addActionItem(playItem);
            quickAction.addActionItem(deleteItem);
            quickAction.addActionItem(shareItem);

            quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
                @Override
                public void onItemClick(QuickAction source, int pos, int actionId) {
                    // The action ids tested here are the ids 1, 2 and 3 given to the Play, Delete
                    // and Share items above; `pos` is not used.
                    switch (actionId) {

                        case 1:
                            //Play video
                            check_AppInstall(index);
                            break;


                        case 2:
                            //Delete
                            deleteVideo(index);

                            break;


                        case 3:
                            //Share

                            try {
                                // The shared text is the store page link built from this app's own
                                // package name, not anything about the selected video.
                                final String appPackageName = context.getPackageName();
                                Intent it_share = new Intent(android.content.Intent.ACTION_SEND);
                                it_share.setType("text/plain");
                                it_share.putExtra(Intent.EXTRA_SUBJECT, "Muvi downloader");
                                it_share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + appPackageName);
                                context.startActivity(Intent.createChooser(it_share, "Share withs"));
                            } catch (Exception E) {
                                // A failure to start the share chooser is only logged, so the menu
                                // simply does nothing.
                                Log.d("error", "error share webview: " + E.toString());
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
        return listVideo.size();
    }

    @Override
    public Object getItem(int position) {
        return listVideo.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row view is reused as it is; a new one is inflated only when the list passes
        // none, with no parent attached.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.layout_video_item, null);
        }

        ImageView img = (ImageView) convertView.findViewById(R.id.image);
        RelativeLayout img_more = (RelativeLayout) convertView.findViewById(R.id.img_more);
        TextView txtTitle = (TextView) convertView.findViewById(R.id.tv_title);
        txtTitle.setText(listVideo.get(position).getTitle());

        TextView txtDuration = (TextView) convertView.findViewById(R.id.txt_duration);
        txtDuration.setText(listVideo.get(position).getDuration() + "");

        TextView txtSize = (TextView) convertView.findViewById(R.id.tv_file_size);
        txtSize.setText(getFileSize(listVideo.get(position).getSize()));

        // The listener is set again on every bind, so a recycled row captures its current position
        // rather than the one it had before.
        img_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                index = position;
                quickAction.show(v);

            }
        });


        // Glide loads the thumbnail straight from the local file path and shows the placeholder
        // drawable until it is ready.
        Glide.with(context).load(listVideo.get(position).getFilePath())
                .placeholder(R.drawable.uo)

                .into(img);


        return convertView;
    }

    /**
     * Picks the unit from the base-1024 logarithm. For example, 1,572,864 gives log ≈ 2.06, so
     * group 2; 1572864 / 1024² = 1.5, which formats as "1.5 MB". A size of 500 gives group 0 and
     * "500 B". Zero or negative sizes return "0" with no unit and never reach `log10`.
     */
    public String getFileSize(long size) {
        if (size <= 0)
            return "0";
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }



    /**
     * Does nothing when the app list is null and uses only its first entry. The dialog cannot be
     * cancelled, so it closes only through the close icon, which then plays the video at `index`.
     * The install button opens the entry's link and leaves the dialog open.
     */
    private void showDialogApp() {

        if (FileManager.arr_appplayer != null) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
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
                    } catch (Exception ex) {

                    }
                }
            });
            ImageView img_close = (ImageView) dialog.findViewById(R.id.img_close);
            img_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    playVideo(index);
                }
            });
            ImageView img_logo = (ImageView) dialog.findViewById(R.id.img_logo);
            Glide.with(context).load(FileManager.arr_appplayer.get(0).getLink_img())
                    .placeholder(R.drawable.btn_play).into(img_logo);
            final CheckBox ck_not_show = (CheckBox) dialog.findViewById(R.id.ck_not_show);
            // Writes the checkbox state straight away; a stored true makes `check_AppInstall` skip
            // this dialog from then on.
            ck_not_show.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (ck_not_show.isChecked()) {
                        edit.putBoolean("check_notshow", true).commit();
                    } else {
                        edit.putBoolean("check_notshow", false).commit();
                    }
                }
            });

            dialog.show();
        }

    }

    private void showOptionPlay() {

        Dialog dialog = new Dialog(context);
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
     * Plays directly when there is no app list, or when the listed app is installed, or when the
     * user opted out earlier. Only in the remaining case does it show the promotion dialog, which
     * plays later from its close button. Any exception, such as an empty list on `get(0)`, is
     * swallowed and nothing plays.
     */
    private void check_AppInstall(int position) {
        try {
            if (FileManager.arr_appplayer != null) {
                boolean isAppInstalled = appInstalledOrNot("" + FileManager.arr_appplayer.get(0).getPackage_name());
                if (isAppInstalled) {
                    playVideo(position);
                } else {
                    if (pre.getBoolean("check_notshow", false) == true) {
                        playVideo(position);
                    } else {
                        showDialogApp();
                    }
                }
            } else {
                playVideo(position);
            }
        } catch (Exception E) {
        }
    }

    /**
     * `getPackageInfo` throws `NameNotFoundException` for a package that is not present; that
     * exception is the only signal of absence used here.
     */
    private boolean appInstalledOrNot(String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }


    private void playVideo(int position) {

        try {

            JCVideoPlayerStandard.isPlayed = false;
            // Opens the file path in the player's fullscreen activity, with the title as its
            // caption; errors are only logged.
            JCVideoPlayerStandard.startFullscreen(context, JCVideoPlayerStandard.class,
                    listVideo.get(position).getFilePath(), listVideo.get(position).getTitle());

        } catch (Exception E) {
            Log.d("Error Play:  ", "" + E.toString());
        }
    }


    /**
     * Order matters here: the file is deleted first. If that throws, neither list changes and the
     * popup stays open. A file that is already missing still has its entries removed.
     */
    private void deleteVideo(int position) {
        try {
            // A plain file path: read as a Uri, a '#' or '?' in it would cut it short.
            File afile = new File(listVideo.get(position).getFilePath());
            // A file that stays on disk keeps its row and download entry.
            if (afile.exists() && !afile.delete()) {
                throw new IOException("Not deleted: " + afile);
            }
            // Stops at the first entry whose path matches. Breaking right after `remove` keeps the
            // shifted indices from mattering, and the download list's adapter is refreshed only
            // when something was removed.
            for (int i = 0; i < DownloadFragment.arr_video.size(); i++) {
                // Both are plain file paths.
                if (DownloadFragment.arr_video.get(i).getFpath().equals(listVideo.get(position).getFilePath())) {
                    DownloadFragment.arr_video.remove(i);
                    DownloadFragment.adapter.notifyDataSetChanged();
                    break;
                }
            }
            // Hands the deleted file to `SingleMediaScanner`, after the delete has already
            // happened.
            new SingleMediaScanner(context, afile);
            listVideo.remove(position);
            // The refresh goes through the static `VideoFragment.videoAdapter` field, not through
            // this instance.
            VideoFragment.videoAdapter.notifyDataSetChanged();
            quickAction.dismiss();
        } catch (Exception E) {
            Log.e("Error", "Delete file video: " + E.toString());
        }

    }
}
