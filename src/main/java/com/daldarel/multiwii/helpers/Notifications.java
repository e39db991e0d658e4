/*
 * Posts status-bar notifications on one channel and shows a simple one-button dialog. The
 * constructor gets the system NotificationManager. On Android 8 (API 26) and above it also creates
 * the channel that every notification here is posted on. displayNotification and Cancel both go
 * through that manager by id.
 */
package com.daldarel.multiwii.helpers;

import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * Status-bar notifications and the plain info dialog.
 */
public class Notifications {
    private static final String CHANNEL = "ezgui";
    private final Context context;
    private final NotificationManager manager;

    public Notifications(Context context) {
        this.context = context;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26)
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "EZ-GUI", NotificationManager.IMPORTANCE_DEFAULT));
    }

    /**
     * Needs a context that can show a window, such as an activity; the button only dismisses the
     * dialog.
     */
    public static void DisplayInfoDialog(String title, String message, String button, Context context) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(button, null).show();
    }

    /**
     * @param alert   with the default sound and vibration
     * @param ongoing kept until cancelled
     */
    public void displayNotification(String title, String text, boolean alert, int id, boolean ongoing) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(android.R.drawable.ic_dialog_alert)
                .setContentTitle(title)
                .setContentText(text)
                .setOngoing(ongoing)
                .setOnlyAlertOnce(true);
        if (alert) builder.setDefaults(NotificationCompat.DEFAULT_ALL);
        // Posting again with the same id replaces the shown notification, and setOnlyAlertOnce
        // keeps the update from sounding again.
        manager.notify(id, builder.build());
    }

    public void Cancel(int id) {
        manager.cancel(id);
    }
}
