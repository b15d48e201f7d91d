/*
 * Shows a download notification with a custom layout and keeps its progress bar and text current
 * from a repeating timer. The constructor allocates shared static arrays: one timer slot and two
 * slots each for progress and total bytes. CustomNotification uses time_index and id_noti as
 * indexes into these arrays. Every three seconds the timer reads the public static
 * progress_download and totalBytes_pre on the UI thread and reposts the notification under the
 * same id.
 */
package com.zenravik.videodownloader.model;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.zenravik.videodownloader.R;
import com.zenravik.videodownloader.view.FileManager;

import java.util.Timer;
import java.util.TimerTask;

public class NotificationClass {
    public static int[] progress_download;
    public static long[] totalBytes_pre;
    public static Timer[] t_download;
    Notification notification;
    public  static NotificationManager notificationmanager;
    public static RemoteViews remoteViews;
    public  static NotificationCompat.Builder builder;
    private Context mcontext;

    /**
     * Each construction replaces the static arrays, so progress, totals and the timer reference
     * held by an earlier instance are lost.
     */
    public NotificationClass(Context m_context){
        mcontext=m_context;
        t_download = new Timer[1];
        progress_download=new int[2];
        totalBytes_pre = new long[2];
    }
    /**
     * id_noti must be 0 or 1 and time_index must be 0 to fit the array sizes; otherwise an
     * ArrayIndexOutOfBoundsException is thrown. mcontext must be an Activity, because the timer
     * casts it to post work to the UI thread.
     */
    public void CustomNotification(final int id_noti, final int time_index, String title, String link_image) {
        remoteViews = new RemoteViews(mcontext.getPackageName(), R.layout.layout_custom_notification);
        // The current time in milliseconds gives each call its own request code, so
        // FLAG_UPDATE_CURRENT does not replace a PendingIntent built by an earlier call.
        int requestID = (int) System.currentTimeMillis();
        Intent intent = new Intent(mcontext, FileManager.class);
        PendingIntent pIntent = PendingIntent.getActivity(mcontext, requestID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder=new NotificationCompat.Builder(mcontext)
                .setTicker(mcontext.getResources().getString(R.string.startdownload))
                .setAutoCancel(true).setContentIntent(pIntent)
                .setContent(remoteViews);
        if (Build.VERSION. SDK_INT >= Build.VERSION_CODES.M) {
            builder.setSmallIcon(R.drawable.ic_notifi);
        }else {
            builder.setSmallIcon(R.drawable.ic_notifi_loli);
        }
        notification = builder.build();
        remoteViews.setTextViewText(R.id.txt_title_download, "" + title);

        notificationmanager = (NotificationManager) mcontext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationmanager.notify(id_noti, builder.build());
        // Refresh the progress shown in the notification every 3 seconds
        t_download[time_index] = new Timer();
        t_download[time_index].schedule(new TimerTask() {
            @Override
            public void run() {
                ((Activity) mcontext).runOnUiThread(new Runnable() {
                    public void run() {
                        // The bar's maximum is 100, so progress_download is read as a percentage.
                        remoteViews.setProgressBar(R.id.pro_download, 100, progress_download[id_noti], false);
                        remoteViews.setTextViewText(R.id.txt_process, progress_download[id_noti] + "%  "+
                                getBytesDownloaded(progress_download[id_noti],totalBytes_pre[id_noti]));
                        notificationmanager.notify(id_noti, builder.build());
                    }
                });
            }
        }, 0, 3000);
    }
    /**
     * progress times totalBytes is computed as a long, so it does not overflow int. Example:
     * progress 40 and 2500000 bytes give 1000000, shown as 1.0/2.5MB; 50 and 5000 give 2.5/5.0Kb;
     * below 1000 bytes the raw counts are shown. String.format uses the default locale, so the
     * decimal separator can be a comma.
     */
    private String getBytesDownloaded(int progress, long totalBytes) {
        //Greater than 1 MB
        long bytesCompleted = (progress * totalBytes)/100;
        if (totalBytes >= 1000000) {
            return (String.format("%.1f", (float)bytesCompleted/1000000)+ "/" +
                    String.format("%.1f", (float)totalBytes/1000000) + "MB" );
        }else
        if ( totalBytes >= 1000) {
            return (String.format("%.1f", (float)bytesCompleted/1000)+ "/" +
                    String.format("%.1f", (float)totalBytes/1000) + "Kb");
        }
        else {
            return ( bytesCompleted+"/"+totalBytes );
        }
    }
}
