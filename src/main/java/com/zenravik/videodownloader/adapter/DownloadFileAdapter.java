/*
 * Fills one list row for each GetVideoDownloadBean, giving each entry a stream button and a
 * download button. Stream hands the link to any app that views video/mp4. Download starts a
 * transfer through the shared ThinDownloadManager when BrowserActivity.isDownloaded shows nothing
 * running. Otherwise it appends a copy of the entry to BrowserActivity.arr_progress to wait.
 * addRequestDownload picks the save folder from the quality string, builds a random file name,
 * records the entry in arr_progress and returns a request wired to the given retry policy and
 * status listener. A true "check_wifi" preference blocks both starting and queuing.
 */
package com.zenravik.videodownloader.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenravik.videodownloader.R;
import com.zenravik.videodownloader.downloadmanager.DownloadRequest;
import com.zenravik.videodownloader.downloadmanager.MyDownloadDownloadStatusListenerV1;
import com.zenravik.videodownloader.downloadmanager.RetryPolicy;
import com.zenravik.videodownloader.downloadmanager.ThinDownloadManager;
import com.zenravik.videodownloader.model.GetVideoDownloadBean;
import com.zenravik.videodownloader.model.NotificationClass;
import com.zenravik.videodownloader.view.BrowserActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

public class DownloadFileAdapter extends ArrayAdapter<GetVideoDownloadBean> {
    private Context mcontext;
    private ArrayList<GetVideoDownloadBean> arr_video;
    /**
     * Static, and replaced by every construction, so all instances share the inflater set last.
     */
    private static LayoutInflater inflater = null;
    private ThinDownloadManager thin_downloadmanager;
    private SharedPreferences pre;
    private RetryPolicy retryPolicy;
    /**
     * Holds the last request built by addRequestDownload; each call replaces it.
     */
    DownloadRequest thin_downloadRequest;
    private MyDownloadDownloadStatusListenerV1 myDownloadDownloadStatusListenerV1;
    private String sql = "";
    /**
     * Reassigned on each addRequestDownload call to the video or audio folder chosen there.
     */
    private String mBaseFolderPath;

    /**
     * Every collaborator is kept by reference; pre must be non-null because both the download
     * click and addRequestDownload read it.
     */
    public DownloadFileAdapter(Context context, int resource, ArrayList<GetVideoDownloadBean> objects, ThinDownloadManager thin_downloadmanager,RetryPolicy retryPolicy,MyDownloadDownloadStatusListenerV1 myDownloadDownloadStatusListenerV1,SharedPreferences pre) {
        super(context, resource, objects);
        this.mcontext = context;
        this.arr_video = objects;
        this.thin_downloadmanager=thin_downloadmanager;
        this.myDownloadDownloadStatusListenerV1=myDownloadDownloadStatusListenerV1;
        this.retryPolicy=retryPolicy;
        this.pre=pre;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public static class ViewHolder {
        private TextView txt_titlefile;
        private TextView txt_sizefile;
        private TextView txt_quality;
        private LinearLayout layout_stream;
        private LinearLayout layout_download;
    }



    @NonNull
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        View vi = convertView ;
        if (convertView == null) {
            vi = inflater.inflate(R.layout.layout_item_getfiledownload, null);
            holder = new ViewHolder();
            holder.txt_titlefile= (TextView) vi.findViewById(R.id.txt_titlefile);
            holder.txt_sizefile= (TextView) vi.findViewById(R.id.txt_sizefile);
            holder.layout_download= (LinearLayout) vi.findViewById(R.id.layout_download);
            holder.txt_quality= (TextView) vi.findViewById(R.id.txt_qualityfile);
            holder.layout_stream= (LinearLayout) vi.findViewById(R.id.layout_stream);
            vi.setTag(holder);
        }else holder = (ViewHolder) vi.getTag();

        if (arr_video!=null)
        {

        try{
            if (arr_video!=null&&arr_video.size()>0) {
            holder.txt_titlefile.setText(arr_video.get(position).getFilename());
                holder.layout_stream.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Stream(arr_video.get(position).getLink());
                    }
                });
            if (arr_video!=null && arr_video.size()>0) {
                // A size of "0" is unknown and shows no size.
                if (!arr_video.get(position).getSizefile().equals("0")) {
                    holder.txt_sizefile.setText("Size: " + arr_video.get(position).getSizefile());
                } else {
                    holder.txt_sizefile.setText("");
                }
            }
            // Quality holds a type and an extension joined by a slash, such as "video/mp4"; it is
            // shown whole here and split on "/" when a download starts.
            holder.txt_quality.setText("Type: "+arr_video.get(position).getQuality());
            holder.layout_download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A true check_wifi turns the click into a warning toast only; nothing is
                    // started or queued.
                    if (!pre.getBoolean("check_wifi",false)) {
                        // Only one download runs at a time: when the flag is clear this entry
                        // starts now, otherwise it waits in arr_progress.
                        if (!BrowserActivity.isDownloaded) {
                            if (arr_video != null && arr_video.size() > 0) {

                                // For quality "audio/m4a" the request saves into the audio folder
                                // with extension m4a; addRequestDownload also appends this entry,
                                // with its save path, to arr_progress before the id comes back.
                                BrowserActivity.downloadId1 = thin_downloadmanager.add(addRequestDownload(arr_video.get(position).getLink() + "", arr_video.get(position).getTitle() + "", arr_video.get(position).getQuality().split("/")[0] + "", arr_video.get(position).getQuality().split("/")[1]));
                                // Running from now on, before its first progress: later
                                // files wait, and its row cancels this id.
                                BrowserActivity.isDownloaded = true;
                                ProgressAdapter.idDownloading = BrowserActivity.downloadId1;
                            }
                            // Shows a notification carrying the entry's title.
                            NotificationClass nf=new NotificationClass(mcontext);
                            nf.CustomNotification(0,0,arr_video.get(position).getTitle(),"");
                            // Collapses the bottom sheet when it is fully expanded or its peek
                            // height is zero.
                            if (BrowserActivity.behavior.getState()==BrowserActivity.behavior.STATE_EXPANDED||BrowserActivity.behavior.getPeekHeight()==0){
                                BrowserActivity.behavior. setState(BrowserActivity.behavior.STATE_COLLAPSED);
                            }
                            Toast.makeText(view.getContext(), "Start Download File", Toast.LENGTH_LONG).show();
                        } else {
                            // The waiting entry is a fresh copy with no save path, unlike the
                            // entries that addRequestDownload adds.
                            GetVideoDownloadBean gb = new GetVideoDownloadBean();
                            gb.setTitle(arr_video.get(position).getTitle());
                            gb.setLink(arr_video.get(position).getLink());
                            gb.setQuality(arr_video.get(position).getQuality());
                            gb.setSizefile(arr_video.get(position).getSizefile());
                            BrowserActivity.arr_progress.add(gb);
                            if (BrowserActivity.behavior.getState()==BrowserActivity.behavior.STATE_EXPANDED||BrowserActivity.behavior.getPeekHeight()==0){
                                BrowserActivity.behavior. setState(BrowserActivity.behavior.STATE_COLLAPSED);
                            }
                            Toast.makeText(view.getContext(), "Waiting download " + arr_video.get(position).getTitle(), Toast.LENGTH_LONG).show();
                        }
                    }else{
                        Toast.makeText(view.getContext(), view.getResources().getString(R.string.check_wifi), Toast.LENGTH_LONG).show();
                    }
                }
            });

        }}catch (Exception e){};
        }
        return vi;
    }
    /**
     * Asks the system for an activity that views the link as video/mp4; when none exists or the
     * call fails, the exception is swallowed and nothing happens.
     */
    private void Stream(String link_stream) {
        try {
            System.out.println("Starting Stream: " + link_stream);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(link_stream), "video/mp4");
            mcontext.startActivity(intent);
        } catch (Exception E) {
        }
    }
    /**
     * Add Request Download
     *
     * @return the request for the file, saved under a random name in the video or audio folder
     */
    public DownloadRequest addRequestDownload(String url, String name, String file_is, String extension) {
        Uri downloadUri = Uri.parse(url);
        // file_is is the part of the quality before the slash: "video" picks the path_video
        // preference and any other value picks path_music. Both defaults end in a separator, so
        // the file name can be appended directly.
        if (file_is.equals("video")) {
            mBaseFolderPath = pre.getString("path_video", Environment.getExternalStorageDirectory() + File.separator + "MuviGGDownloaded" + File.separator + "Video" + File.separator);

        } else {
            mBaseFolderPath = pre.getString("path_music", Environment.getExternalStorageDirectory() + File.separator + "MuviGGDownloaded" + File.separator + "Audio" + File.separator);
        }
        String file_save_video = "file://" + mBaseFolderPath + new Random().nextInt(1000000) + "." + extension;
        // A file already at that random name is deleted, so the download writes to a fresh file.
        if (new File(Uri.parse(file_save_video).getPath()).exists()) {
            new File(Uri.parse(file_save_video).getPath()).delete();
        }
        Log.d("test_download", "" + file_save_video);
        GetVideoDownloadBean gb = new GetVideoDownloadBean();
        gb.setTitle(name);
        gb.setLink(url);
        gb.setPath(file_save_video);
        // The entry, now with its path, is recorded in the shared progress list before the request
        // is handed to the manager.
        BrowserActivity.arr_progress.add(gb);

        Uri destinationUri = Uri.parse(file_save_video);
        // Every request uses NORMAL priority, the adapter's retry policy, the context tag
        // "Download1" and the shared status listener, so progress for all downloads reaches one
        // listener.
        thin_downloadRequest = new DownloadRequest(downloadUri)
                .setDestinationURI(destinationUri).setPriority(DownloadRequest.Priority.NORMAL)
                .setRetryPolicy(retryPolicy)
                .setDownloadContext("Download1")
                .setStatusListener(myDownloadDownloadStatusListenerV1);
        return thin_downloadRequest;
    }
}
