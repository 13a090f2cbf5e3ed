/*
 * Holds Smack's chat and multi-user chat managers of the current connection; the connection sets
 * them each time it connects and clears them when it logs out.
 */
package com.ralreno.oncon.api.core.im.manager;

import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smackx.muc.MultiUserChatManager;

public class SIChatManager {

    private static final SIChatManager instance = new SIChatManager();

    private ChatManager chatManager;
    private MultiUserChatManager multiChatManager;

    public static SIChatManager getInstance() {
        return instance;
    }

    public synchronized void setChatManager(ChatManager chatManager) {
        this.chatManager = chatManager;
    }

    public synchronized void setMultiChatManager(MultiUserChatManager multiChatManager) {
        this.multiChatManager = multiChatManager;
    }

    public synchronized MultiUserChatManager getMultiChatManager() {
        return multiChatManager;
    }

    public synchronized void clear() {
        chatManager = null;
        multiChatManager = null;
    }
}
