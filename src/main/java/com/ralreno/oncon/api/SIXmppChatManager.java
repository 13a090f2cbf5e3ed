package com.ralreno.oncon.api;

import android.content.Context;
import android.text.TextUtils;

/** Makes the one-to-one chats. */
public class SIXmppChatManager {

    private final Context context;

    SIXmppChatManager(Context context) {
        this.context = context;
    }

    /** Null for an empty id. */
    public SIXmppChat createChat(String id) {
        return TextUtils.isEmpty(id) ? null : new SIXmppChat(context, id, SIXmppThreadInfo.Type.P2P);
    }
}
