/*
 * The user's message history, as the local IM store keeps it: the chats' messages and threads,
 * and the groups. Time strings are "yyyy-MM-dd HH:mm:ss" (see TimeUtils).
 */
package com.ralreno.oncon.api;

import android.content.Context;

import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.util.TimeUtils;

import java.util.ArrayList;

public class SIXmppHistoryManager {

    private final String userId;

    /** userId: the signed-in user, whose history the store holds. */
    public SIXmppHistoryManager(Context context, String userId) {
        this.userId = userId;
    }

    private static IMDataDB db() {
        return IMDataDB.getInstance();
    }

    /** Stores the message in the chat threadId, from the given sender, in a thread of that type. */
    public void addMessage(String threadId, String from, SIXmppMessage msg, SIXmppThreadInfo.Type type) {
        msg.from = from;
        msg.chatType = type;
        db().insertMessage(threadId, msg);
    }

    public SIXmppGroupInfo getGroupById(String groupId) {
        ArrayList<SIXmppGroupInfo> groups = db().group_query(groupId, null);
        return groups.isEmpty() ? null : groups.get(0);
    }

    public void insertGroupInfo(SIXmppGroupInfo group) {
        db().group_insert(group);
    }

    public ArrayList<SIXmppGroupInfo> getAllGroupInfos() {
        return db().group_queryAll();
    }

    /** The groups kept in the contacts. */
    public ArrayList<SIXmppGroupInfo> getContactGroup() {
        return db().group_query(null, "1");
    }

    public SIXmppMessage getLatestMsgById(String threadId) {
        return db().queryLatestMessage(threadId);
    }

    public SIXmppMessage getMessageById(String from, String msgId) {
        return db().queryMessage(from, msgId);
    }

    /**
     * Page pageNo (from 1) of pageSize messages of the chat, oldest first within the page; page 1
     * is the newest. The group's index id names the same chat and is not needed here.
     */
    public ArrayList<SIXmppMessage> getMsgByLimit(String from, int pageNo, int pageSize, String groupIndexId) {
        ArrayList<SIXmppMessage> page = db().queryMessagePage(from, pageNo, pageSize);
        java.util.Collections.reverse(page);
        return page;
    }

    public int getMsgCount(String from) {
        return db().queryMessageCount(from);
    }

    public int queryMsgCount(String threadId) {
        return db().queryMessageCount(threadId);
    }

    public ArrayList<SIXmppMessage> queryAllImageMsgOfThread(String threadId) {
        return db().queryMessageOfType(threadId, SIXmppMessage.ContentType.TYPE_IMAGE, null);
    }

    public ArrayList<SIXmppMessage> queryAllUnreadLuckyPacketMsgOfThread(String threadId) {
        return db().queryMessageOfType(threadId, SIXmppMessage.ContentType.TYPE_LUCKY_PACKET, "1");
    }

    /** The threads from offset, at most limit of them; a negative limit means all. */
    public ArrayList<SIXmppThreadInfo> getUsernames(int offset, int limit) {
        ArrayList<SIXmppThreadInfo> all = db().queryAllThreads();
        int end = limit < 0 ? all.size() : Math.min(all.size(), offset + limit);
        return new ArrayList<SIXmppThreadInfo>(all.subList(Math.min(offset, end), end));
    }

    public void deleteAllThreadsExceptMsgs() {
        db().deleteAllThreads();
    }

    /** Deletes the messages before time; returns the ids of the threads left empty. */
    public ArrayList<String> deleteAllThreadsMessageByTime(String time) {
        return db().deleteMessagesBefore(TimeUtils.getTimeMillis(time));
    }

    public void deleteMessageById(String from, String msgId) {
        db().deleteMessage(from, msgId);
    }

    public void deleteAllMessageByUsername(String threadId) {
        db().deleteMessages(threadId);
    }

    public void deleteAllMessage() {
        db().deleteMessages(null);
    }

    public void updateMessageThumbnailPath(String from, String msgId, String path) {
        db().updateMessageThumbnailPath(from, msgId, path);
    }

    public void updateAtStatus(String from, int type) {
        db().updateAtStatus(from, type);
    }
}
