/*
 * Shows downloaded files in a grid with a thumbnail, name, duration and size, plus a per-row menu
 * to play, delete or share. Tapping a row's more button stores its position in index and opens one
 * shared QuickAction, and the menu listener reads index to act on that row. Delete removes the
 * file, its tbl_download row in the local database, the matching entry in VideoFragment.mVideoList
 * and the list entry, then refreshes DownloadFragment.adapter. Play first checks whether a
 * recommended player app from FileManager.arr_appplayer is installed, and may offer it in a dialog
 * before playing in the built-in full-screen player.
 */
package com.zenravik.videodownloader.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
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
import com.zenravik.videodownloader.model.VideoDownLoadBean;
import com.zenravik.videodownloader.view.FileManager;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class DownloadsGridAdapter extends BaseAdapter {
    private static LayoutInflater inflater = null;
    private SQLiteDatabase db;
    private Activity activity;
    private List<VideoDownLoadBean> arr_video;
    private SharedPreferences pre;
    /**
     * Position of the row whose menu was opened last; every menu action and the dialog's close
     * button act on it.
     */
    private int index;
    private QuickAction quickAction;

    /**
     * Opens the "my_data" preferences and the "muvidownloader.db" database with write-ahead
     * logging, then builds the menu. Any exception is swallowed, leaving the fields not yet set as
     * null.
     */
    public DownloadsGridAdapter(Activity activity, List<VideoDownLoadBean> video_arr) {
        this.activity = activity;
        arr_video = video_arr;
        try {
           pre=activity.getSharedPreferences("my_data",Context.MODE_PRIVATE);
            db = activity.openOrCreateDatabase("muvidownloader.db",Context.MODE_ENABLE_WRITE_AHEAD_LOGGING,null);
            quickAction = new QuickAction(activity, LinearLayout.VERTICAL);
            ActionItem Playitem = new ActionItem(1, "Play", activity.getResources().getDrawable(R.drawable.playmenu));
            ActionItem Deleteitem = new ActionItem(2, "Delete", activity.getResources().getDrawable(R.drawable.delete_menu));
            ActionItem Shareitem = new ActionItem(3, "Share", activity.getResources().getDrawable(R.drawable.share_menu));

            //Accept action item clicks. Like sticky mode, default is false
            Playitem.setSticky(true);
            Deleteitem.setSticky(true);
            Shareitem.setSticky(true);

            //Add action item
            quickAction.addActionItem(Playitem);
            quickAction.addActionItem(Deleteitem);
            quickAction.addActionItem(Shareitem);

            //Set action item selected listener
            quickAction
                    .setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

                        @Override
                        public void onItemClick(QuickAction source, int pos,
                                                int actionId) {
                            // Action ids match the items built above: 1 plays, 2 deletes, 3
                            // shares.
                            switch (actionId) {
                                case 1:
                                    //Play Video
                                    try {
                                        // Exceptions from the install check are caught so a menu
                                        // click cannot crash.
                                        check_AppInstall(index);
                                    } catch (Exception e) {}
                                    break;
                                case 2:
                                    deleteVideo(index);
                                    break;
                                case 3:
                                    //Share app link
                                    try {
                                        // Shares a text link to this app's store page built from
                                        // its package name, not the selected file.
                                        String appPackageName = activity.getPackageName();
                                        Intent it_share = new Intent(Intent.ACTION_SEND);

                                        it_share.setType("text/plain");
                                        it_share.putExtra(Intent.EXTRA_SUBJECT, "Muvi downloader");
                                        it_share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + appPackageName);
                                        activity.startActivity(Intent.createChooser(it_share, "Share withs"));
                                    } catch (Exception e) {
                                        Log.d("error", "error share webview: " + e.toString());
                                    }
                            }
                        }
                    });
        }catch (Exception e){}
    }

    @Override
    public int getCount() {
        return arr_video.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the bean.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The static inflater is refreshed from this activity on every call before use.
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vi = convertView;
        ViewHolder holder;
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US);
        if (vi == null) {
            holder = new ViewHolder();
            vi = inflater.inflate(R.layout.dowload_grid_item, parent, false);
            holder.image = (ImageView) vi.findViewById(R.id.image);
            holder.img_more =  vi.findViewById(R.id.img_more);
            holder.tvDuration = (TextView) vi.findViewById(R.id.txt_duration);
            holder.tvTitle = (TextView) vi.findViewById(R.id.tv_title);
            holder.tvFileSize = (TextView) vi.findViewById(R.id.tv_file_size);
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }
        String name_file = arr_video.get(position).getFname();
        // The extension decides the icon: "m4a" or "mp3" in any case shows the music image.
        if (name_file.substring(name_file.lastIndexOf(".") + 1).equalsIgnoreCase("M4a") || name_file.substring(name_file.lastIndexOf(".") + 1).equalsIgnoreCase("Mp3")) {
            holder.image.setImageResource(R.drawable.play_music);
        } else {
            // Other files get a thumbnail that Glide loads from the stored path.
            Glide.with(activity).load(arr_video.get(position).getFpath() + "").into(holder.image);
        }
        // The listener is reset on each bind, so a recycled row opens the menu for its current
        // position.
        holder.img_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                index = position;
                quickAction.show(v);
            }
        });
        holder.tvTitle.setText(name_file);
        holder.tvDuration.setText(arr_video.get(position).getDuration());
        holder.tvFileSize.setText(arr_video.get(position).getSizefile());
        return vi;
    }

    /**
     * Uses 1024-based units, with digitGroups as floor(log10(size)/log10(1024)). For 1536 this
     * gives 1 and formats 1536/1024 as "1.5 KB"; for 1023 it gives 0 and "1,023 B". Zero or
     * negative sizes return "0".
     */
    public static String getFileSize(long size) {
        String finalFileSize = "0";
        if (size <= 0) {
            return finalFileSize;
        }

        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        finalFileSize = new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];

        return finalFileSize;
    }

    /**
     * Class Main Holder
     *
     */
    class ViewHolder {
        ImageView image;
        RelativeLayout img_more;
        TextView tvDuration;
        TextView tvTitle;
        TextView tvFileSize;
    }

    /**
     * Play video
     *
     * @param position
     */
    private void playVideo(int position) {
        try {
            // Resets the player's static isPlayed flag before opening the file full screen, with
            // its name as the title.
            JCVideoPlayerStandard.isPlayed=false;
            JCVideoPlayerStandard.startFullscreen(activity, JCVideoPlayerStandard.class, arr_video.get(position).getFpath(), arr_video.get(position).getFname());
        } catch (Exception E) {
            Log.d("Error Play:  ", "" + E.toString());
        }
    }

    /**
     * Delete file video
     *
     * @param position
     */
    private void deleteVideo(int position) {
        try {
            // Order matters: the file goes first, and the database row, the video list entry and
            // arr_video change only after it is gone or was already missing. Any exception stops
            // the remaining steps and is only logged.
            Log.d("test_path", "" + Uri.parse(arr_video.get(position).getFpath()).getPath());
            int id = arr_video.get(position).getId();
            File f = new File(Uri.parse(arr_video.get(position).getFpath()).getPath());
            // A file that stays on disk keeps its row.
            if (f.exists() && !f.delete())
                throw new IOException("Not deleted: " + f);
            if (db.isOpen()){
                // Removes the tbl_download row by the id stored in the bean; a closed database
                // skips this step, but the list entries are still removed.
                String sql = "delete from tbl_download where id ='" + id + "' ";
                Log.d("test_size", "delete file success");
                db.execSQL(sql);
            }
            // Finds the first VideoFragment.mVideoList entry whose path equals this file's path,
            // removes it and refreshes that list's adapter.
            for (int i = 0; i < VideoFragment.mVideoList.size(); i++) {
                if (VideoFragment.mVideoList.get(i).getFilePath().equals(Uri.parse(arr_video.get(position).getFpath()).getPath())) {
                    VideoFragment.mVideoList.remove(i);
                    VideoFragment.videoAdapter.notifyDataSetChanged();
                    break;
                }
            }
            //Refresh file
            new SingleMediaScanner(activity, f);
            // Removed only after the loop above, which still reads this entry's path;
            // DownloadFragment.adapter is then notified of the change.
            arr_video.remove(position);
            DownloadFragment.adapter.notifyDataSetChanged();

            //Dismiss
            quickAction.dismiss();

        } catch (Exception e) {
            Log.e("Error", "Delete file video: " + e.toString());
        }
    }

    /**
     * Check application install
     *
     * @param position
     */
    private void check_AppInstall(int position) {
        // Plays at once when no recommended-app list exists, when its first app is installed, or
        // when check_notshow is set; only otherwise does the dialog appear, and playback then
        // waits for its close icon.
        if (FileManager.arr_appplayer != null) {
            boolean appinstallpackage = appInstalledOrNot(FileManager.arr_appplayer.get(0).getPackage_name() + "");
            if (appinstallpackage) {
                playVideo(position);
            } else {
                if (pre.getBoolean("check_notshow", false)) {
                    playVideo(position);
                } else
                    showDialogApp();
            }
        } else {
            playVideo(position);
        }
    }

    private void showDialogApp() {
        if (FileManager.arr_appplayer != null) {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back presses and outside taps do not close the dialog; the close icon dismisses it
            // and plays the video at index.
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
                        // Opens the first entry's app link; a failure, such as no app to open it,
                        // is ignored and the dialog stays.
                        i.setData(Uri.parse("" + FileManager.arr_appplayer.get(0).getLink_app()));
                        activity.startActivity(i);
                    } catch (Exception e) {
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
            Glide.with(activity).load(FileManager.arr_appplayer.get(0).getLink_img()).placeholder(R.drawable.btn_play).into(img_logo);
            final CheckBox ck_not_show = (CheckBox) dialog.findViewById(R.id.ck_not_show);
            ck_not_show.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // commit writes synchronously, so the choice holds for the next
                    // check_AppInstall call.
                    pre.edit().putBoolean("check_notshow", ck_not_show.isChecked()).commit();
                }
            });
            dialog.show();
        }
    }

    /**
     * ckeck app install
     *
     * @param packageName
     */
    private boolean appInstalledOrNot(String packageName) {
        // getPackageInfo throws NameNotFoundException for a package not on the device, which is
        // mapped to false.
        PackageManager pm = activity.getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }
}
