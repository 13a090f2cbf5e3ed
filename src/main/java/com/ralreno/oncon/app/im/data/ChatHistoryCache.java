/*
 * The chats' recent messages kept in memory, each chat's list under its id. Entries go by chat,
 * by message id or by time.
 */
package com.ralreno.oncon.app.im.data;

import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.util.TimeUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChatHistoryCache {

    private final Map<String, CopyOnWriteArrayList<SIXmppMessage>> threads = new ConcurrentHashMap<String, CopyOnWriteArrayList<SIXmppMessage>>();

    public void release() {
        clearAll();
    }

    public void clearAll() {
        threads.clear();
    }

    /** Drops the messages before time ("yyyy-MM-dd HH:mm:ss"). */
    public void clearByTime(String time) {
        long before = TimeUtils.getTimeMillis(time);
        for (List<SIXmppMessage> msgs : threads.values()) {
            for (SIXmppMessage msg : msgs) {
                if (msg.time < before) {
                    msgs.remove(msg);
                }
            }
        }
    }

    /** Drops the chat of that id, or the message of that id. */
    public void evict(String key) {
        threads.remove(key);
        for (List<SIXmppMessage> msgs : threads.values()) {
            for (SIXmppMessage msg : msgs) {
                if (key.equals(msg.id)) {
                    msgs.remove(msg);
                }
            }
        }
    }

    public void removeThread(String userId) {
        threads.remove(userId);
    }
}
