/*
 * The IM's status-bar notifications: one per chat (its id's notification), counting the chat's
 * unread messages until they are seen, and silent for a chat set to no-disturb; notices that are
 * shown once (chatroom and group notices, platform broadcasts). A tap opens the app.
 */
package com.ralreno.oncon.app.im.data;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.ralreno.oncon.api.ChatNodisturb;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.manager.ChatSettingManager;
import com.ralreno.oncon.application.MyApplication;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ImNotifier {

    /** A notice shown once: under id, with its title and text. */
    public static class NotifyInfo {
        public String id, title, text;
    }

    private static final String CHANNEL = "im";
    private static final ImNotifier instance = new ImNotifier();

    private final Map<String, Integer> unread = new ConcurrentHashMap<String, Integer>();

    public static ImNotifier getInstance() {
        return instance;
    }

    /** Counts the message as unread in its chat and shows the chat's notification. */
    public void notifyMessage(String from, SIXmppMessage msg, boolean isGroup) {
        Integer count = unread.get(from);
        count = count == null ? 1 : count + 1;
        unread.put(from, count);
        SIXmppThreadInfo.Type type = isGroup ? SIXmppThreadInfo.Type.GROUP : SIXmppThreadInfo.Type.P2P;
        if (ChatSettingManager.getInstance().findChatNodisturb().containsKey(ChatNodisturb.genKey4Map(from, type))) {
            return;
        }
        String title = isGroup || TextUtils.isEmpty(msg.nickname) ? from : msg.nickname;
        String text = TextUtils.isEmpty(msg.deTextContent) ? msg.textContent : msg.deTextContent;
        show(from, title, count > 1 ? "[" + count + "] " + text : text);
    }

    public void notifyInfo(NotifyInfo info) {
        if (info != null) {
            show(info.id, info.title, info.text);
        }
    }

    /** A platform broadcast: its title (the notice when it has none) over its text. */
    public void notifyBroadcast(String notice, String notifyText, String title, String busiValue, Object extra) {
        show("broadcast_" + busiValue, TextUtils.isEmpty(title) ? notice : title, TextUtils.isEmpty(notifyText) ? notice : notifyText);
    }

    /** The chat's messages were seen: its notification goes and its count starts again. */
    public void clearNotification(String from) {
        clearUnread(from);
        cancelNotification(from);
    }

    public void cancelNotification(String id) {
        manager().cancel(id, 0);
    }

    public void clearUnread(String id) {
        unread.remove(id);
    }

    private void show(String id, String title, String text) {
        Context context = MyApplication.getInstance();
        NotificationManager manager = manager();
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "IM", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(android.R.drawable.stat_notify_chat).setContentTitle(title).setContentText(text)
                .setAutoCancel(true).setWhen(System.currentTimeMillis());
        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (open != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_IMMUTABLE));
        }
        manager.notify(id, 0, builder.build());
    }

    private static NotificationManager manager() {
        return (NotificationManager) MyApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
