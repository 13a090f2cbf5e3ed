/*
 * The IM's local database (Android SQLite): the messages of each chat, kept under the chat's id
 * (the peer, or the group); the chat threads, with their new-message counts and @-me state; the
 * groups; the attributes set on groups and chats; the no-disturb and pin settings. close() ends
 * it; the next getInstance() opens it again.
 */
package com.ralreno.oncon.api.core.im.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralreno.oncon.api.ChatNodisturb;
import com.ralreno.oncon.api.ChatTop;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.SIXmppSendMessageListener;
import com.ralreno.oncon.api.core.im.manager.ListenerManager;
import com.ralreno.oncon.application.MyApplication;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One shared helper per process, reached through getInstance(); the data methods are synchronized
 * on this instance (group_queryAll through group_query), so calls from listener threads run one at
 * a time.
 */
public class IMDataDB extends SQLiteOpenHelper {

    /**
     * Built lazily by getInstance() and cleared by close(), so the next getInstance() after a
     * close builds a fresh helper.
     */
    private static IMDataDB instance;
    /** The group's settings kept in columns of their own names. */
    private static final String[] GROUP_FIELDS = {"thdappid", "thdroomid", "dep_id", "wspace_url", "mspace_url",
            "wspaceUrl", "mspaceUrl", "roomtype", "biztype", "bizcode", "enterCode", "save"};

    /**
     * Static synchronized locks on the class, the same lock close() takes to clear the field, so
     * two callers at once get the same instance.
     */
    public static synchronized IMDataDB getInstance() {
        if (instance == null) {
            instance = new IMDataDB(MyApplication.getInstance());
        }
        return instance;
    }

    private IMDataDB(Context context) {
        // Version 1 of im_data.db: onCreate makes the tables on first open, and onUpgrade is
        // empty, so raising the version leaves the tables as they are.
        super(context, "im_data.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No primary key here: a chat's messages are told apart by (thread, id), which
        // insertMessage checks with a query before it inserts.
        db.execSQL("CREATE TABLE message (thread TEXT, id TEXT, sender TEXT, receiver TEXT, time INTEGER,"
                + " text TEXT, content_type TEXT, source_type TEXT, status TEXT, new_msg_flag TEXT, thumb_path TEXT)");
        // Keyed by the chat's id, so the INSERT OR IGNORE in insertMessage and
        // updateMessageStatusUnReaded adds at most one row per chat.
        db.execSQL("CREATE TABLE thread (username TEXT PRIMARY KEY, nickname TEXT, type TEXT, newmsgcount INTEGER,"
                + " at_status INTEGER)");
        // Joining GROUP_FIELDS with " TEXT, " and adding a final " TEXT" gives one TEXT column per
        // field, e.g. "thdappid TEXT, thdroomid TEXT, ... save TEXT"; these names must equal
        // public String fields of SIXmppGroupInfo, read and written by reflection.
        db.execSQL("CREATE TABLE group_info (groupid TEXT PRIMARY KEY, name TEXT, owners TEXT, owners_o TEXT,"
                + " members TEXT, members_o TEXT, " + TextUtils.join(" TEXT, ", GROUP_FIELDS) + " TEXT)");
        // One value per (kind, owner, key); kind is "group" or "p2p" from the two setters, and
        // setAttribute replaces an existing value.
        db.execSQL("CREATE TABLE attribute (kind TEXT, owner TEXT, key TEXT, value TEXT, PRIMARY KEY (kind, owner, key))");
        db.execSQL("CREATE TABLE nodisturb (id TEXT, type TEXT, start_time TEXT, end_time TEXT, PRIMARY KEY (id, type))");
        db.execSQL("CREATE TABLE chat_top (rel_chat_id TEXT PRIMARY KEY)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Stores the message in its chat, and keeps the chat's thread: made when missing, its count
     * of new messages raised by a message flagged new. A message whose id the chat already holds
     * (the room's copy of a sent one, or one delivered twice) is not stored or counted again.
     */
    public synchronized void insertMessage(String thread, SIXmppMessage msg) {
        // Checked before the thread is touched, so a duplicate does not raise the new-message
        // count; a message with a null id skips the check and is always stored.
        if (msg.id != null && queryMessage(thread, msg.id) != null) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        // A new thread starts at count 0 and at_status 0; an existing one keeps its nickname and
        // type.
        db.execSQL("INSERT OR IGNORE INTO thread (username, nickname, type, newmsgcount, at_status) VALUES (?, ?, ?, 0, 0)",
                new Object[]{thread, msg.nickname, msg.chatType.name()});
        // Only exactly "1" counts: a received message flagged "1" into a thread at 3 leaves it at
        // 4.
        if ("1".equals(msg.newMsgFlag)) {
            db.execSQL("UPDATE thread SET newmsgcount = newmsgcount + 1 WHERE username = ?", new Object[]{thread});
        }
        ContentValues values = new ContentValues();
        values.put("thread", thread);
        values.put("id", msg.id);
        values.put("sender", msg.from);
        values.put("receiver", msg.to);
        values.put("time", msg.time);
        values.put("text", msg.textContent);
        // Enums are stored by name() and read back with valueOf in query(), so renaming a constant
        // stops stored rows from loading.
        values.put("content_type", msg.contentType.name());
        values.put("source_type", msg.sourceType.name());
        values.put("status", msg.status.name());
        values.put("new_msg_flag", msg.newMsgFlag);
        db.insert("message", null, values);
    }

    /** The recalled message becomes a recall notice in its chat. */
    public synchronized void repealMessage(String thread, String msgId) {
        ContentValues values = new ContentValues();
        values.put("content_type", SIXmppMessage.ContentType.TYPE_REPEAL.name());
        // Only content_type changes: the text, status and flag stay, and the thread's newmsgcount
        // is not lowered; no matching row means no change.
        getWritableDatabase().update("message", values, "thread = ? AND id = ?", new String[]{thread, msgId});
    }

    public synchronized SIXmppMessage queryMessage(String thread, String msgId) {
        // With no order given, the three-argument query orders by time ascending; the limit "1"
        // keeps the first match.
        ArrayList<SIXmppMessage> msgs = query("thread = ? AND id = ?", new String[]{thread, msgId}, "1");
        return msgs.isEmpty() ? null : msgs.get(0);
    }

    /** A page of a chat's messages, newest first: page 1 holds the newest pageSize. */
    public synchronized ArrayList<SIXmppMessage> queryMessagePage(String thread, int pageNo, int pageSize) {
        // Offset is (pageNo - 1) * pageSize, so page 3 of 20 gives the SQLite limit "40,20", rows
        // 41 to 60 from the newest; pageNo 0 or below acts as page 1.
        return query("thread = ?", new String[]{thread}, "time DESC", Math.max(0, pageNo - 1) * pageSize + "," + pageSize);
    }

    public synchronized SIXmppMessage queryLatestMessage(String thread) {
        // Newest by time, or null when the chat holds no message.
        ArrayList<SIXmppMessage> msgs = query("thread = ?", new String[]{thread}, "time DESC", "1");
        return msgs.isEmpty() ? null : msgs.get(0);
    }

    public synchronized int queryMessageCount(String thread) {
        Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM message WHERE thread = ?", new String[]{thread});
        try {
            // COUNT(*) yields one row; the 0 covers a cursor with none.
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    public synchronized ArrayList<SIXmppMessage> queryMessageOfType(String thread, SIXmppMessage.ContentType type, String newMsgFlag) {
        // A null newMsgFlag drops the flag from the filter; "1" picks only the messages still new.
        // Both orders run by time ascending.
        return newMsgFlag == null ? query("thread = ? AND content_type = ?", new String[]{thread, type.name()}, null)
                : query("thread = ? AND content_type = ? AND new_msg_flag = ?", new String[]{thread, type.name(), newMsgFlag}, null);
    }

    /** The chat's messages since startTime that name myUserId after an @, of the given direction. */
    public synchronized List<SIXmppMessage> queryAtMsgOfThread(String thread, String myUserId, long startTime,
                                                               SIXmppMessage.SourceType type) {
        // startTime is bound as text, and the INTEGER column makes SQLite compare it as a number;
        // instr finds "@" + myUserId anywhere, so for user 123 a text with "@1234" matches too.
        return query("thread = ? AND time >= ? AND source_type = ? AND instr(text, ?) > 0",
                new String[]{thread, String.valueOf(startTime), type.name(), "@" + myUserId}, null);
    }

    /** This account's messages that could not go out (ERROR), oldest first. */
    public synchronized ArrayList<SIXmppMessage> queryUnsentMessages() {
        // Across every chat, ordered by time ascending.
        return query("status = ? AND source_type = ?", new String[]{SIXmppMessage.SendStatus.STATUS_ERROR.name(),
                SIXmppMessage.SourceType.SEND_MESSAGE.name()}, null);
    }

    public synchronized void updateMessageStatus(String thread, String msgId, SIXmppMessage.SendStatus status) {
        // No matching row means no change.
        update("message", "status", status.name(), "thread = ? AND id = ?", thread, msgId);
    }

    public synchronized void updateMessageStatusError(String thread, String msgId) {
        update("message", "status", SIXmppMessage.SendStatus.STATUS_ERROR.name(), "thread = ? AND id = ?", thread, msgId);
    }

    /** Flags the message new again, and counts it in its thread. */
    public synchronized void updateMessageStatusUnReaded(String thread, SIXmppMessage msg, SIXmppThreadInfo.Type type) {
        // Sets chatType on the caller's object; its type also names the thread if one has to be
        // made here.
        msg.chatType = type;
        // The count below is raised whether or not the flag was already "1" or a row matched, so
        // two calls count the message twice.
        update("message", "new_msg_flag", "1", "thread = ? AND id = ?", thread, msg.id);
        // Makes the thread again if it was removed, so the following UPDATE has a row to raise.
        getWritableDatabase().execSQL("INSERT OR IGNORE INTO thread (username, nickname, type, newmsgcount, at_status) VALUES (?, ?, ?, 0, 0)",
                new Object[]{thread, msg.nickname, type.name()});
        getWritableDatabase().execSQL("UPDATE thread SET newmsgcount = newmsgcount + 1 WHERE username = ?", new Object[]{thread});
    }

    public synchronized void updateMessageContent(String thread, String msgId, String textContent) {
        update("message", "text", textContent, "thread = ? AND id = ?", thread, msgId);
    }

    public synchronized void updateMessageThumbnailPath(String thread, String msgId, String path) {
        update("message", "thumb_path", path, "thread = ? AND id = ?", thread, msgId);
    }

    public synchronized void updateAtStatus(String thread, int atStatus) {
        // Stored as a string into an INTEGER column; SQLite converts "1" to 1, which
        // queryAllThreads reads with getInt.
        update("thread", "at_status", String.valueOf(atStatus), "username = ?", thread);
    }

    public synchronized void deleteMessage(String thread, String msgId) {
        getWritableDatabase().delete("message", "thread = ? AND id = ?", new String[]{thread, msgId});
    }

    /** Deletes the chat's messages, or every message when thread is null. */
    public synchronized void deleteMessages(String thread) {
        // A null where clause deletes every row; thread rows stay, with their newmsgcount
        // unchanged.
        getWritableDatabase().delete("message", thread == null ? null : "thread = ?", thread == null ? null : new String[]{thread});
    }

    public synchronized void deleteAllThreads() {
        // Messages are kept; only the thread list is emptied.
        getWritableDatabase().delete("thread", null, null);
    }

    /** Deletes the messages before time (ms); returns the threads left with none, which go too. */
    public synchronized ArrayList<String> deleteMessagesBefore(long time) {
        SQLiteDatabase db = getWritableDatabase();
        // Strictly before: a message whose time equals the bound stays.
        db.delete("message", "time < ?", new String[]{String.valueOf(time)});
        ArrayList<String> empty = new ArrayList<String>();
        // Lists every thread without a remaining message, including one that never had any.
        Cursor c = db.rawQuery("SELECT username FROM thread WHERE username NOT IN (SELECT thread FROM message)", null);
        try {
            while (c.moveToNext()) {
                empty.add(c.getString(0));
            }
        } finally {
            c.close();
        }
        // Deleted after the cursor is closed, one thread at a time.
        for (String thread : empty) {
            db.delete("thread", "username = ?", new String[]{thread});
        }
        return empty;
    }

    public synchronized ArrayList<SIXmppThreadInfo> queryAllThreads() {
        ArrayList<SIXmppThreadInfo> threads = new ArrayList<SIXmppThreadInfo>();
        // Columns are read by position in the CREATE TABLE order (username, nickname, type,
        // newmsgcount, at_status); a stored type no enum constant has makes valueOf throw.
        Cursor c = getReadableDatabase().query("thread", null, null, null, null, null, null);
        try {
            while (c.moveToNext()) {
                SIXmppThreadInfo t = new SIXmppThreadInfo();
                t.username = c.getString(0);
                t.nickname = c.getString(1);
                t.type = SIXmppThreadInfo.Type.valueOf(c.getString(2));
                t.newmsgcount = c.getInt(3);
                t.atStatus = c.getInt(4);
                threads.add(t);
            }
        } finally {
            c.close();
        }
        return threads;
    }

    public synchronized void group_insert(SIXmppGroupInfo g) {
        ContentValues values = new ContentValues();
        values.put("groupid", g.groupid);
        values.put("name", g.name);
        // Lists are stored comma-joined and split on read, so an id holding a comma comes back as
        // two.
        values.put("owners", TextUtils.join(",", g.owners));
        values.put("owners_o", TextUtils.join(",", g.ownersO));
        values.put("members", TextUtils.join(",", g.members));
        values.put("members_o", TextUtils.join(",", g.membersO));
        try {
            for (String field : GROUP_FIELDS) {
                // getField finds only public fields; a missing one is wrapped in
                // IllegalStateException, and a non-String value throws ClassCastException.
                values.put(field, (String) SIXmppGroupInfo.class.getField(field).get(g));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // REPLACE removes any row with the same groupid and inserts this one, so the whole row is
        // rewritten from g.
        getWritableDatabase().insertWithOnConflict("group_info", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The groups, all of them when groupId is null; with save "1", those kept in the contacts. */
    public synchronized ArrayList<SIXmppGroupInfo> group_query(String groupId, String save) {
        ArrayList<SIXmppGroupInfo> groups = new ArrayList<SIXmppGroupInfo>();
        // groupId wins; save is used only when groupId is null, and neither gives every group,
        // e.g. (null, "1") becomes "save = ?" with ["1"].
        String where = groupId != null ? "groupid = ?" : save != null ? "save = ?" : null;
        Cursor c = getReadableDatabase().query("group_info", null, where,
                where == null ? null : new String[]{groupId != null ? groupId : save}, null, null, null);
        try {
            while (c.moveToNext()) {
                SIXmppGroupInfo g = new SIXmppGroupInfo();
                g.groupid = c.getString(c.getColumnIndexOrThrow("groupid"));
                g.name = c.getString(c.getColumnIndexOrThrow("name"));
                // split gives an empty list for a null or empty column.
                g.owners.addAll(split(c.getString(c.getColumnIndexOrThrow("owners"))));
                g.ownersO.addAll(split(c.getString(c.getColumnIndexOrThrow("owners_o"))));
                g.members.addAll(split(c.getString(c.getColumnIndexOrThrow("members"))));
                g.membersO.addAll(split(c.getString(c.getColumnIndexOrThrow("members_o"))));
                for (String field : GROUP_FIELDS) {
                    // Each GROUP_FIELDS column is set back on the public field of the same name.
                    SIXmppGroupInfo.class.getField(field).set(g, c.getString(c.getColumnIndexOrThrow(field)));
                }
                groups.add(g);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            c.close();
        }
        return groups;
    }

    public synchronized void group_delete(String groupId) {
        getWritableDatabase().delete("group_info", "groupid = ?", new String[]{groupId});
    }

    /**
     * Not synchronized itself: the lock is taken inside group_query.
     */
    public ArrayList<SIXmppGroupInfo> group_queryAll() {
        return group_query(null, null);
    }

    public synchronized boolean groupSetMoreAttributes(String groupId, String key, String value) {
        return setAttribute("group", groupId, key, value);
    }

    public synchronized boolean p2p_setAttributes(String username, String key, String value) {
        return setAttribute("p2p", username, key, value);
    }

    /**
     * Private and unsynchronized: the callers hold the lock. Returns false only when
     * insertWithOnConflict reports -1.
     */
    private boolean setAttribute(String kind, String owner, String key, String value) {
        ContentValues values = new ContentValues();
        values.put("kind", kind);
        values.put("owner", owner);
        values.put("key", key);
        values.put("value", value);
        return getWritableDatabase().insertWithOnConflict("attribute", null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    public synchronized Map<String, ChatNodisturb> queryNodisturb() {
        Map<String, ChatNodisturb> map = new HashMap<String, ChatNodisturb>();
        Cursor c = getReadableDatabase().query("nodisturb", null, null, null, null, null, null);
        try {
            while (c.moveToNext()) {
                ChatNodisturb n = new ChatNodisturb();
                n.id = c.getString(0);
                n.type = SIXmppThreadInfo.Type.valueOf(c.getString(1));
                n.startTime = c.getString(2);
                n.endTime = c.getString(3);
                // Keyed by getKey4Map(); columns are read by position (id, type, start_time,
                // end_time).
                map.put(n.getKey4Map(), n);
            }
        } finally {
            c.close();
        }
        return map;
    }

    /** Keeps the setting while it is on, and drops it when it is off. */
    public synchronized void saveNodisturb(ChatNodisturb n) {
        // Delete then insert: new times replace the old row, and a setting turned off leaves none;
        // the two statements run outside a transaction.
        getWritableDatabase().delete("nodisturb", "id = ? AND type = ?", new String[]{n.id, n.type.name()});
        if (n.isNodisturb()) {
            getWritableDatabase().execSQL("INSERT INTO nodisturb VALUES (?, ?, ?, ?)",
                    new Object[]{n.id, n.type.name(), n.startTime, n.endTime});
        }
    }

    public synchronized Map<String, ChatTop> queryChatTop() {
        Map<String, ChatTop> map = new HashMap<String, ChatTop>();
        Cursor c = getReadableDatabase().query("chat_top", null, null, null, null, null, null);
        try {
            while (c.moveToNext()) {
                ChatTop t = new ChatTop();
                t.relChatId = c.getString(0);
                map.put(t.relChatId, t);
            }
        } finally {
            c.close();
        }
        return map;
    }

    public synchronized void saveChatTop(ChatTop t) {
        // Same delete-then-insert as saveNodisturb: a pin kept only while isTop() is true.
        getWritableDatabase().delete("chat_top", "rel_chat_id = ?", new String[]{t.relChatId});
        if (t.isTop()) {
            getWritableDatabase().execSQL("INSERT INTO chat_top VALUES (?)", new Object[]{t.relChatId});
        }
    }

    /** Empties a settings table (nodisturb or chat_top) before the server's list replaces it. */
    public synchronized void clearSettings(String table) {
        // The table name is not checked; a name with no table makes the delete throw
        // SQLiteException.
        getWritableDatabase().delete(table, null, null);
    }

    /**
     * Single-column update: args fill the ? marks in order, e.g. updateMessageStatus passes thread
     * and msgId for "thread = ? AND id = ?".
     */
    private void update(String table, String column, String value, String where, String... args) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        getWritableDatabase().update(table, values, where, args);
    }

    private static List<String> split(String joined) {
        // String.split drops trailing empty pieces, so "a,b," gives [a, b], while ",a" gives ["",
        // a]; the fixed-size Arrays.asList list is only copied by addAll.
        return TextUtils.isEmpty(joined) ? new ArrayList<String>() : Arrays.asList(joined.split(","));
    }

    /**
     * The first limit messages of a chat, oldest first.
     */
    public synchronized ArrayList<SIXmppMessage> queryAllMessageOfThread(String thread, int limit) {
        // Time ascending; in SQLite a negative limit sets no bound, so every message of the chat
        // comes back.
        return query("thread = ?", new String[]{thread}, "time", String.valueOf(limit));
    }

    /**
     * Messages still being sent when a login or logout ends will not be sent: they become errors,
     * and the send listeners are told of them.
     */
    public synchronized void clearSendingMsg() {
        // STATUS_DRAFT is the status treated here as still being sent.
        String[] sending = {SIXmppMessage.SendStatus.STATUS_DRAFT.name()};
        // Read before the update, so the listeners get exactly the messages this call changes.
        ArrayList<SIXmppMessage> msgs = query("status = ?", sending, "time", null);
        if (msgs.isEmpty()) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("status", SIXmppMessage.SendStatus.STATUS_ERROR.name());
        // One UPDATE turns every such row into an error, across every chat.
        getWritableDatabase().update("message", values, "status = ?", sending);
        for (SIXmppMessage msg : msgs) {
            // The copies read above are made to match the rows.
            msg.status = SIXmppMessage.SendStatus.STATUS_ERROR;
        }
        // A copy of the list, so a listener that removes itself during statusChanged does not
        // disturb the loop.
        for (SIXmppSendMessageListener listener : new ArrayList<SIXmppSendMessageListener>(
                ListenerManager.getInstance().getmSendMessageListeners())) {
            listener.statusChanged(msgs);
        }
    }

    @Override
    public synchronized void close() {
        // Closes the open database first, then clears the shared instance.
        super.close();
        // The class lock, the one getInstance holds; the identity check keeps a newer instance
        // from being cleared by an old one.
        synchronized (IMDataDB.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    private ArrayList<SIXmppMessage> query(String where, String[] args, String limit) {
        // Default order: time ascending.
        return query(where, args, "time", limit);
    }

    private ArrayList<SIXmppMessage> query(String where, String[] args, String order, String limit) {
        ArrayList<SIXmppMessage> msgs = new ArrayList<SIXmppMessage>();
        // Columns are found by name here, so their order does not matter; nickname, chatType and
        // thumb_path are not read back.
        Cursor c = getReadableDatabase().query("message", null, where, args, null, null, order, limit);
        try {
            while (c.moveToNext()) {
                SIXmppMessage msg = new SIXmppMessage();
                msg.id = c.getString(c.getColumnIndexOrThrow("id"));
                msg.from = c.getString(c.getColumnIndexOrThrow("sender"));
                msg.to = c.getString(c.getColumnIndexOrThrow("receiver"));
                msg.time = c.getLong(c.getColumnIndexOrThrow("time"));
                msg.textContent = c.getString(c.getColumnIndexOrThrow("text"));
                // valueOf throws for a name no constant has.
                msg.contentType = SIXmppMessage.ContentType.valueOf(c.getString(c.getColumnIndexOrThrow("content_type")));
                msg.sourceType = SIXmppMessage.SourceType.valueOf(c.getString(c.getColumnIndexOrThrow("source_type")));
                msg.status = SIXmppMessage.SendStatus.valueOf(c.getString(c.getColumnIndexOrThrow("status")));
                msg.newMsgFlag = c.getString(c.getColumnIndexOrThrow("new_msg_flag"));
                msgs.add(msg);
            }
        } finally {
            c.close();
        }
        return msgs;
    }
}
