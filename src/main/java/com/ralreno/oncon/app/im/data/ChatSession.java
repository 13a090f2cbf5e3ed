/*
 * Holds one conversation's state for a chat list: id, display name, chat type, counters, pinned
 * flag, member ids, announcement and a message list. Element 0 of that list is treated as the
 * latest message. mergeMessage decides when an arriving message replaces that head, either because
 * it is newer or because it carries a further status for the same message. getLastTime and
 * getFirstMessage read the same head element.
 */
package com.ralreno.oncon.app.im.data;

import android.text.TextUtils;

import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppMessage.SendStatus;
import com.ralreno.oncon.app.im.group.announce.GroupAnnounce;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

// 会话信息
public class ChatSession implements Serializable {

    public static enum ChatType {
        P2P, GROUP, BATCH, CUSTOMER, DEPARTMENT
    }

    private static final long serialVersionUID = -5933087493734942583L;
    private String userId = "";
    private String displayName = "";
    /**
     * The constructor and setMessages overwrite this synchronized list, so the list actually in
     * use is whatever the caller supplied.
     */
    private List<SIXmppMessage> messages = Collections.synchronizedList(new ArrayList<SIXmppMessage>());
    private int unreadCount;
    public AtomicInteger pendingCount = new AtomicInteger(0);
    public AtomicInteger failedCount = new AtomicInteger(0);
    public AtomicBoolean pinned = new AtomicBoolean(false);
    public GroupAnnounce announce = null;

    private ChatType chatType = ChatType.P2P;

    private ArrayList<String> memberIds = new ArrayList<String>();

    public ChatSession(String id, String name, ArrayList<SIXmppMessage> msgs, ChatType chatType) {
        userId = id;
        displayName = name;
        messages = msgs;
        this.chatType = chatType;
    }

    public String getUserId() {
        return userId;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public ArrayList<String> getMemberIds() {
        return memberIds;
    }

    /**
     * Returns the head message's time. It gives 0 when the list is null or empty, and also when
     * reading it throws.
     */
    public long getLastTime() {
        try {
            if (messages != null && messages.size() > 0) {
                return messages.get(0).time;
            }
        } catch (Exception e) {
        }
        return 0;
    }

    public SIXmppMessage getFirstMessage() {
        return messages.size() > 0 ? messages.get(0) : null;
    }

    public List<SIXmppMessage> getMessages() {
        return messages;
    }

    public String getDisplayName() {
        return displayName;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setUserId(String id) {
        userId = id;
    }

    public void setUnreadCount(int count) {
        unreadCount = count;
    }

    public void setMemberIds(ArrayList<String> memberIds) {
        this.memberIds = memberIds;
    }

    /**
     * Synchronized on the session, so concurrent merges on one session take turns. An empty list
     * just receives the message. A message older than the head is ignored.
     */
    public synchronized void mergeMessage(SIXmppMessage message) {
        if (message == null) {
            return;
        }
        if (messages.size() == 0) {
            messages.add(message);
        } else {
            SIXmppMessage lastMsg = messages.get(0);

            if (lastMsg.time <= message.time) {
                // Same message (equal ids, however many objects hold them): the draft, error and
                // null checks come first as an else-if chain, and the ordinal comparison is reached
                // only when none matches. Example: head ERROR, incoming DRAFT, so the ERROR branch
                // matches, DRAFT is not in its list, and the head is kept.
                if (TextUtils.equals(lastMsg.id, message.id)) {

                    if (lastMsg.status == SendStatus.STATUS_DRAFT) {
                        if (message.status == SendStatus.STATUS_SENT || message.status == SendStatus.STATUS_ARRIVED
                                || message.status == SendStatus.STATUS_READED || message.status == SendStatus.STATUS_ERROR) {
                            messages.set(0, message);
                        }

                    } else if (lastMsg.status == SendStatus.STATUS_ERROR) {
                        if (message.status == SendStatus.STATUS_SENT || message.status == SendStatus.STATUS_ARRIVED
                                || message.status == SendStatus.STATUS_READED) {
                            messages.set(0, message);
                        }

                    } else if (lastMsg.status == SendStatus.STATUS_NULL && message.status != SendStatus.STATUS_NULL) {
                        messages.set(0, message);

                    } else if (message.status.ordinal() > lastMsg.status.ordinal()) {
                        messages.set(0, message);
                    }

                } else {
                    // 新插入的消息
                    messages.set(0, message);
                }
            }
        }
    }

    public void setMessages(ArrayList<SIXmppMessage> messages) {
        this.messages = messages;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }
}
