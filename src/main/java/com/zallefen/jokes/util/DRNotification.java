/*
 * Shows and updates one status-bar notification per download, identified by the hash code of its
 * URL, so each update replaces the previous one and removeNotification cancels it.
 * sendNotification must come first: it stores the title and posts "准备下载". Each later text change
 * rebuilds the whole notification with that title and the stored tap intent.
 */
package com.zallefen.jokes.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

public class DRNotification {
    private Notification n;
    private NotificationManager nm;
    private Context context;
    private PendingIntent contentIntent;
    private String url;
    private String titleStr;

    public DRNotification(Context context, PendingIntent contentIntent,
                          String url) {
        this.nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        this.context = context;
        this.url = url;
        this.contentIntent = contentIntent;
    }

    /**
     * n is null until sendNotification has run; the new intent is not shown until the notification
     * is posted again.
     */
    public void changeContentIntent(PendingIntent contentIntent) {
        this.contentIntent = contentIntent;
        n.contentIntent = contentIntent;
    }

    public void sendNotification(String title) {
        this.titleStr = title;
        n = new Notification();
        changeNotificationText("准备下载");
    }

    public Notification getNotification() {
        return n;
    }

    /**
     * Assigning flags replaces whatever the builder set, leaving only ongoing and auto-cancel; the
     * ongoing flag stops the user from swiping the notification away.
     */
    public void changeNotificationText(String content) {
        n = new Notification.Builder(context).setAutoCancel(true).setContentTitle(titleStr)
                .setContentText(content).setContentIntent(contentIntent)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setWhen(System.currentTimeMillis()).setOngoing(true)
                .getNotification();
        n.flags = Notification.FLAG_ONGOING_EVENT;
        n.flags |= Notification.FLAG_AUTO_CANCEL;
        // The same URL always gives the same id, so this replaces the earlier notification instead
        // of adding a new one.
        nm.notify(url.hashCode(), n);
    }

    public void changeMsgByFailure(String content) {
        n = new Notification.Builder(context).setAutoCancel(true).setContentTitle(titleStr)
                .setContentText(content).setContentIntent(contentIntent)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setWhen(System.currentTimeMillis()).setOngoing(true)
                .getNotification();
        // Only auto-cancel remains here, so the ongoing request from the builder is dropped and
        // the failure message can be dismissed.
        n.flags = Notification.FLAG_AUTO_CANCEL;
        n.flags |= Notification.FLAG_AUTO_CANCEL;
        nm.notify(url.hashCode(), n);
    }

    public void removeNotification() {
        nm.cancel(url.hashCode());
    }

    public String getTitle() {
        return titleStr;
    }

    public void setTitle(String title) {
        this.titleStr = title;
    }

}
