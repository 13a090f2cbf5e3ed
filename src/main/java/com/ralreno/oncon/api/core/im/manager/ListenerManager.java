/*
 * Holds the listeners of the IM connection: its state, the messages received, the status of the
 * messages sent, the groups, the intercoms, the lucky packets and the roster's head images. The callers add to and remove from the lists it hands out.
 */
package com.ralreno.oncon.api.core.im.manager;

import com.ralreno.oncon.api.SIXmppConnectionListener;
import com.ralreno.oncon.api.SIXmppGroupManagerListener;
import com.ralreno.oncon.api.SIXmppIntercomManageListener;
import com.ralreno.oncon.api.SIXmppLuckyPacketListener;
import com.ralreno.oncon.api.SIXmppReceiveMessageListener;
import com.ralreno.oncon.api.SIXmppRosterHeadUpdateListener;
import com.ralreno.oncon.api.SIXmppSendMessageListener;

import java.util.ArrayList;

/**
 * An eagerly created singleton. Its lists are plain ArrayLists with no locking, handed out as they
 * are. Code that loops over one while listeners may change it, as GroupManager and
 * GroupSubjectPacketListener do, copies it first.
 */
public class ListenerManager {

    private static final ListenerManager instance = new ListenerManager();

    private final ArrayList<SIXmppConnectionListener> mConnectionListeners = new ArrayList<SIXmppConnectionListener>();
    private final ArrayList<SIXmppReceiveMessageListener> mReceiveMessageListeners = new ArrayList<SIXmppReceiveMessageListener>();
    private final ArrayList<SIXmppSendMessageListener> mSendMessageListeners = new ArrayList<SIXmppSendMessageListener>();
    private final ArrayList<SIXmppGroupManagerListener> mGroupManagerListeners = new ArrayList<SIXmppGroupManagerListener>();

    private final ArrayList<SIXmppIntercomManageListener> mIntercomManageListeners = new ArrayList<SIXmppIntercomManageListener>();
    private final ArrayList<SIXmppLuckyPacketListener> mLuckyPacketListeners = new ArrayList<SIXmppLuckyPacketListener>();
    private final ArrayList<SIXmppRosterHeadUpdateListener> mRosterHeadUpdateListeners = new ArrayList<SIXmppRosterHeadUpdateListener>();

    public static ListenerManager getInstance() {
        return instance;
    }

    /**
     * Returns the live list, not a copy: adding or removing through it changes what every notifier
     * sees.
     */
    public ArrayList<SIXmppConnectionListener> getmConnectionListeners() {
        return mConnectionListeners;
    }

    public ArrayList<SIXmppReceiveMessageListener> getmReceiveMessageListeners() {
        return mReceiveMessageListeners;
    }

    public ArrayList<SIXmppSendMessageListener> getmSendMessageListeners() {
        return mSendMessageListeners;
    }

    public ArrayList<SIXmppGroupManagerListener> getmGroupManagerListeners() {
        return mGroupManagerListeners;
    }

    public ArrayList<SIXmppIntercomManageListener> getmIntercomManageListeners() {
        return mIntercomManageListeners;
    }

    public ArrayList<SIXmppRosterHeadUpdateListener> getmRosterHeadUpdateListeners() {
        return mRosterHeadUpdateListeners;
    }

    public ArrayList<SIXmppLuckyPacketListener> getmLuckyPacketListeners() {
        return mLuckyPacketListeners;
    }

    /**
     * Only lucky-packet listeners have add and remove shortcuts; the other lists are changed
     * through their getters.
     */
    public void addLuckyPacketListener(SIXmppLuckyPacketListener l) {
        mLuckyPacketListeners.add(l);
    }

    public void removeLuckyPacketListener(SIXmppLuckyPacketListener l) {
        mLuckyPacketListeners.remove(l);
    }

    /**
     * Empties all seven lists, so every registered listener is dropped. The singleton itself stays
     * and can be filled again.
     */
    public void clear() {
        mIntercomManageListeners.clear();
        mLuckyPacketListeners.clear();
        mRosterHeadUpdateListeners.clear();
        mConnectionListeners.clear();
        mReceiveMessageListeners.clear();
        mSendMessageListeners.clear();
        mGroupManagerListeners.clear();
    }
}
