/*
 * The calls' status-bar notices (channel "call"): a notice opens its intent when tapped.
 */
package com.ralreno.oncon.app.sip.ui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class ContactChecker {

    private final Context context;
    private final NotificationManager manager;

    public ContactChecker(Context context) {
        this.context = context;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A channel whose id already exists is not created twice, so every new instance may run
        // this; the call needs API 26 or later.
        manager.createNotificationChannel(new NotificationChannel("call", "call", NotificationManager.IMPORTANCE_DEFAULT));
    }

    public void showNotification(String title, String text, int notificationId, Intent intent) {
        // The notification id doubles as the request code, so each notice keeps its own
        // PendingIntent; FLAG_UPDATE_CURRENT puts in the new intent's extras when an id is reused.
        PendingIntent pending = PendingIntent.getActivity(context, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Ongoing notices cannot be swiped away; only cancelNotification with the same id removes
        // them.
        manager.notify(notificationId, new Notification.Builder(context, "call")
                .setSmallIcon(android.R.drawable.sym_action_call).setContentTitle(title).setContentText(text)
                .setContentIntent(pending).setOngoing(true).build());
    }

    public void cancelNotification(int notificationId) {
        manager.cancel(notificationId);
    }
}
