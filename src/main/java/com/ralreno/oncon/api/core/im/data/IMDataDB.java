/*
 * The IM's local database (Android SQLite): the messages of each chat, kept under the chat's id
 * (the peer, or the group). close() ends it; the next getInstance() opens it again.
 */
package com.ralreno.oncon.api.core.im.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppSendMessageListener;
import com.ralreno.oncon.api.core.im.manager.ListenerManager;
import com.ralreno.oncon.application.MyApplication;

import java.util.ArrayList;

public class IMDataDB extends SQLiteOpenHelper {

    private static IMDataDB instance;

    public static synchronized IMDataDB getInstance() {
        if (instance == null) {
            instance = new IMDataDB(MyApplication.getInstance());
        }
        return instance;
    }

    private IMDataDB(Context context) {
        super(context, "im_data.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE message (thread TEXT, id TEXT, sender TEXT, receiver TEXT, time INTEGER,"
                + " text TEXT, content_type TEXT, source_type TEXT, status TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized void insertMessage(String thread, SIXmppMessage msg) {
        ContentValues values = new ContentValues();
        values.put("thread", thread);
        values.put("id", msg.id);
        values.put("sender", msg.from);
        values.put("receiver", msg.to);
        values.put("time", msg.time);
        values.put("text", msg.textContent);
        values.put("content_type", msg.contentType.name());
        values.put("source_type", msg.sourceType.name());
        values.put("status", msg.status.name());
        getWritableDatabase().insert("message", null, values);
    }

    /**
     * The first limit messages of a chat, oldest first.
     */
    public synchronized ArrayList<SIXmppMessage> queryAllMessageOfThread(String thread, int limit) {
        return query("thread = ?", new String[]{thread}, String.valueOf(limit));
    }

    /**
     * Messages still being sent when a login or logout ends will not be sent: they become errors,
     * and the send listeners are told of them.
     */
    public synchronized void clearSendingMsg() {
        String[] sending = {SIXmppMessage.SendStatus.STATUS_DRAFT.name()};
        ArrayList<SIXmppMessage> msgs = query("status = ?", sending, null);
        if (msgs.isEmpty()) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("status", SIXmppMessage.SendStatus.STATUS_ERROR.name());
        getWritableDatabase().update("message", values, "status = ?", sending);
        for (SIXmppMessage msg : msgs) {
            msg.status = SIXmppMessage.SendStatus.STATUS_ERROR;
        }
        for (SIXmppSendMessageListener listener : new ArrayList<SIXmppSendMessageListener>(
                ListenerManager.getInstance().getmSendMessageListeners())) {
            listener.statusChanged(msgs);
        }
    }

    @Override
    public synchronized void close() {
        super.close();
        synchronized (IMDataDB.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    private ArrayList<SIXmppMessage> query(String where, String[] args, String limit) {
        ArrayList<SIXmppMessage> msgs = new ArrayList<SIXmppMessage>();
        Cursor c = getReadableDatabase().query("message", null, where, args, null, null, "time", limit);
        try {
            while (c.moveToNext()) {
                SIXmppMessage msg = new SIXmppMessage();
                msg.id = c.getString(c.getColumnIndexOrThrow("id"));
                msg.from = c.getString(c.getColumnIndexOrThrow("sender"));
                msg.to = c.getString(c.getColumnIndexOrThrow("receiver"));
                msg.time = c.getLong(c.getColumnIndexOrThrow("time"));
                msg.textContent = c.getString(c.getColumnIndexOrThrow("text"));
                msg.contentType = SIXmppMessage.ContentType.valueOf(c.getString(c.getColumnIndexOrThrow("content_type")));
                msg.sourceType = SIXmppMessage.SourceType.valueOf(c.getString(c.getColumnIndexOrThrow("source_type")));
                msg.status = SIXmppMessage.SendStatus.valueOf(c.getString(c.getColumnIndexOrThrow("status")));
                msgs.add(msg);
            }
        } finally {
            c.close();
        }
        return msgs;
    }
}
