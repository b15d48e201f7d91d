/*
 * Shows the download queue. Each row has the title, a thumbnail, a progress bar, and either a
 * waiting text or the percent with the bytes downloaded. A row's stop image asks for confirmation,
 * then drops that item from BrowserActivity.arr_progress. Only the item at the head of that list
 * also has its transfer cancelled through BrowserActivity.thin_downloadmanager, using the id in
 * idDownloading.
 */
package com.zenravik.videodownloader.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenravik.videodownloader.R;
import com.zenravik.videodownloader.fragment.DownloadFragment;
import com.zenravik.videodownloader.model.GetVideoDownloadBean;
import com.zenravik.videodownloader.view.BrowserActivity;

import java.util.ArrayList;

public class ProgressAdapter extends ArrayAdapter<GetVideoDownloadBean> {
    private ArrayList<GetVideoDownloadBean> arr_progress;
    /**
     * Static id of the transfer that is cancelled when the head item is stopped; it is -1 until
     * set.
     */
    public static int idDownloading = -1;
    private int id;
    private Context mcontext;

    public ProgressAdapter(Context context, int resource, ArrayList<GetVideoDownloadBean> arr) {
        super(context, resource, arr);
        mcontext = context;
        this.arr_progress = arr;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mcontext.getSystemService(mcontext.LAYOUT_INFLATER_SERVICE);
            vi = inflater.inflate(R.layout.layout_processdownload, null);
        }
        TextView txt_title = (TextView) vi.findViewById(R.id.txt_pro);
        txt_title.setText(arr_progress.get(position).getTitle());
        TextView txt_percent = (TextView) vi.findViewById(R.id.txt_percent);
        // A percent of 0 is taken as not started yet, so the row shows the waiting text instead of
        // 0%.
        if (arr_progress.get(position).getPercent() == 0) {
            txt_percent.setText("Wating download......");
        } else {
            txt_percent.setText(arr_progress.get(position).getPercent() + "%           " + arr_progress.get(position).getByteDownloaded());
        }
        ProgressBar progressBar = (ProgressBar) vi.findViewById(R.id.progress_dl);
        // The percent is read as 0 to 100 to match the max of 100.
        progressBar.setProgress(arr_progress.get(position).getPercent());
        progressBar.setMax(100);
        ImageView img = (ImageView) vi.findViewById(R.id.img_pro);
        // Glide loads getPath as the row's image and shows the loading drawable until it arrives.
        Glide
                .with(mcontext)
                .load(arr_progress.get(position).getPath())
                .placeholder(R.drawable.loading)
                .into(img);
        ImageView btn_cancel_dl = (ImageView) vi.findViewById(R.id.img_stop);
        // Kept as a final object reference for the confirm handler below.
        final GetVideoDownloadBean item = arr_progress.get(position);
        btn_cancel_dl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no queue there is nothing to cancel, so no dialog is shown.
                if (BrowserActivity.arr_progress == null || BrowserActivity.arr_progress.size() <= 0) {
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(mcontext);
                builder.setTitle("ALERT");
                builder.setMessage(mcontext.getResources().getString(R.string.cancel_download));
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Rows may have moved while the dialog was open, so the chosen item is
                        // looked up again; one that already left the list is not touched.
                        int position = BrowserActivity.arr_progress.indexOf(item);
                        // Index 0 is treated as the running download, so its transfer is cancelled
                        // before the entry is removed.
                        if (position == 0) {
                            BrowserActivity.thin_downloadmanager.cancel(idDownloading);
                            if (arr_progress.size() > 0) {
                                BrowserActivity.arr_progress.remove(position);
                            }
                            DownloadFragment.progressAdapter.notifyDataSetChanged();
                        } else if (position > 0 && arr_progress.size() > 0) {
                            BrowserActivity.arr_progress.remove(position);
                            DownloadFragment.progressAdapter.notifyDataSetChanged();
                        }
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // No leaves the queue as it was.
                        dialog.cancel();
                    }
                });
                builder.show();
            }
        });
        return vi;
    }
}
