/*
 * The app's IM connection: logs the account in and out through ConnectionManager (on a worker
 * thread, as it waits on the network), wakes its heartbeat, holds the listener lists in
 * ListenerManager, hands out the chat managers and recalls sent messages.
 */
package com.ralreno.oncon.api;

import android.content.Context;

import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.im.listener.IMLoginListener;
import com.ralreno.oncon.api.core.im.manager.ConnectionManager;
import com.ralreno.oncon.api.core.im.manager.ListenerManager;

import java.util.List;

public class SIXmppConnection {

    private final SIXmppChatManager chatManager;
    private final SIXmppGroupChatManager groupChatManager;

    public SIXmppConnection(Context context) {
        chatManager = new SIXmppChatManager(context);
        groupChatManager = new SIXmppGroupChatManager(context);
    }

    public void addConnectionListener(SIXmppConnectionListener l) {
        ListenerManager.getInstance().getmConnectionListeners().add(l);
    }

    public void addRosterHeadUpdateListener(SIXmppRosterHeadUpdateListener l) {
        ListenerManager.getInstance().getmRosterHeadUpdateListeners().add(l);
    }

    public void addReceivedMessageListener(SIXmppReceiveMessageListener l) {
        ListenerManager.getInstance().getmReceiveMessageListeners().add(l);
    }

    public void removeReceivedMessageListener(SIXmppReceiveMessageListener l) {
        ListenerManager.getInstance().getmReceiveMessageListeners().remove(l);
    }

    public List<SIXmppReceiveMessageListener> getReceiveMessageListener() {
        return ListenerManager.getInstance().getmReceiveMessageListeners();
    }

    public void addSendMessageListener(SIXmppSendMessageListener l) {
        ListenerManager.getInstance().getmSendMessageListeners().add(l);
    }

    public void removeSendMessageListener(SIXmppSendMessageListener l) {
        ListenerManager.getInstance().getmSendMessageListeners().remove(l);
    }

    public void addIntercomManageListener(SIXmppIntercomManageListener l) {
        ListenerManager.getInstance().getmIntercomManageListeners().add(l);
    }

    public void removeIntercomManageListener(SIXmppIntercomManageListener l) {
        ListenerManager.getInstance().getmIntercomManageListeners().remove(l);
    }

    public SIXmppChatManager getChatManager() {
        return chatManager;
    }

    public SIXmppGroupChatManager getGroupChatManager() {
        return groupChatManager;
    }

    public void login(SIXmppAccout account) {
        login(account, null);
    }

    /** The result comes to the listener and, as status 0 or 1, to the connection listeners. */
    public void login(final SIXmppAccout account, final IMLoginListener listener) {
        new Thread() {
            @Override
            public void run() {
                ConnectionManager.getInstance().login(account, listener);
            }
        }.start();
    }

    /** Logs out for good: the account is dropped and the store closed, its history first deleted if asked. */
    public void logout(final boolean deleteMessageHistory, boolean sync) {
        Thread logout = new Thread() {
            @Override
            public void run() {
                if (deleteMessageHistory) {
                    IMDataDB.getInstance().deleteMessages(null);
                    IMDataDB.getInstance().deleteAllThreads();
                }
                ConnectionManager.getInstance().logout(true, null);
            }
        };
        if (sync) {
            logout.run();
        } else {
            logout.start();
        }
    }

    /**
     * Wakes the heartbeat: now pings the server at once, otherwise it reconnects or pings as
     * needed once the network is up.
     */
    public void wakeupHeartBeat(SIXmppAccout account, boolean now) {
        ConnectionManager.getInstance().startHeartBeat(account, true, now);
    }

    /**
     * Recalls the sent message msgId: the peer or group gets a recall notice under that id, the
     * message becomes one in the local store, and the send listeners get the notice.
     */
    public void repealMessage(String to, String msgId, boolean isGroup) {
        SIXmppMessage msg = new SIXmppMessage();
        msg.id = msgId;
        msg.to = to;
        msg.contentType = SIXmppMessage.ContentType.TYPE_REPEAL;
        msg.chatType = isGroup ? SIXmppThreadInfo.Type.GROUP : SIXmppThreadInfo.Type.P2P;
        msg.textContent = SIXmppChat.extMsg(msg.contentType);
        SIXmppChat.sendStanza(msg);
        IMDataDB.getInstance().repealMessage(to, msgId);
        SIXmppChat.notifyStatus(msg);
    }
}
