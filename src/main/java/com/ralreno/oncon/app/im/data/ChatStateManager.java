package com.ralreno.oncon.app.im.data;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** Which chats are open on screen; a message to an open chat is not new. reset() closes them all. */
public class ChatStateManager {

    private static final ChatStateManager instance = new ChatStateManager();

    private final Set<String> openChats = Collections.synchronizedSet(new HashSet<String>());

    public static ChatStateManager getInstance() {
        return instance;
    }

    public boolean isChatOpen(String userId) {
        return openChats.contains(userId);
    }

    public void reset() {
        openChats.clear();
    }
}
