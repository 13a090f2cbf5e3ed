/*
 * Builds a scrolling screen holding one of each message view under test, each fed a hand-made
 * ext-message text, so tests can reach the real views through the fields. onCreate first writes a
 * 24 by 24 red PNG to the cache directory and stores its file URI in ICON. card() and top() read
 * ICON when they are called, so they only embed the icon once onCreate has run. message() wraps a
 * field string in the ext-message header that the views parse.
 */
package com.ralreno.oncon.widget;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppMessage.ContentType;
import com.ralreno.oncon.api.SIXmppMessage.SourceType;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Hosts the message views: a received 213 text, a received and a sent 206 card and a received 50 top card. */
public class MessageViewsActivity extends BaseActivity {

    /** An icon the host writes as a file: Glide loads it like an image from the network. */
    static String ICON;

    /**
     * Card JSON with a colored title, the icon and three rows. The last row holds an image cell, a
     * button whose action is a request named agree, and a button that has only a link.
     */
    static String card() {
        return "{\"title\":\"请假审批\",\"titleColor\":\"#1F5FB8\",\"iconUrl\":\"" + ICON + "\",\"rows\":["
            + "[{\"content\":\"申请人\"},{\"content\":\"张三\",\"weight\":2}],"
            + "[{\"content\":\"天数\"},{\"content\":\"3\",\"weight\":2,\"textBorderColor\":\"#E5533B\"}],"
            + "[{\"type\":\"image\",\"content\":\"" + ICON + "\"},"
            + "{\"type\":\"button\",\"content\":\"同意\",\"weight\":1,\"textColor\":\"#FFFFFF\",\"backgroundColor\":\"#2EA05A\",\"action\":{\"type\":\"request\",\"name\":\"agree\"}},"
            + "{\"type\":\"button\",\"content\":\"详情\",\"weight\":1,\"textColor\":\"#2B7BE5\",\"borderColor\":\"#2B7BE5\",\"link\":\"http://127.0.0.1/leave/1\"}]]}";
    }

    /**
     * Top-card fields joined by "|||". Each contents pair is a text and an image address, the
     * second with an empty image. Each buttons pair is a label and a target, one of them "close".
     */
    static String top() {
        return "title=会议提醒|||icon=" + ICON
            + "|||contents=[[\"<b>14:00</b> 周会\",\"" + ICON + "\"],[\"三楼会议室\",\"\"]]"
            + "|||buttons=[[\"查看\",\"http://127.0.0.1/meeting/1\"],[\"关闭\",\"close\"],[\"签到\",\"http://127.0.0.1/meeting/1/sign\"]]";
    }

    Msg206View received206;
    Msg206View sent206;
    Msg50TopView top50;
    Msg213View count213;

    static SIXmppMessage message(String id, ContentType type, SourceType source, String fields) {
        SIXmppMessage msg = new SIXmppMessage();
        msg.id = id;
        msg.contentType = type;
        msg.sourceType = source;
        // Header, then the type's string form, then the caller's fields, all separated by "|||".
        // For example, fields "count=3" give "m1_extmsg" + HEAD_SUFFIX + "|||msgtype=" + type +
        // "|||count=3".
        msg.textContent = "m1_extmsg" + OnconIMMessage.HEAD_SUFFIX + "|||msgtype=" + type + "|||" + fields;
        return msg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File icon = new File(getCacheDir(), "icon.png");
        try (FileOutputStream out = new FileOutputStream(icon)) {
            Bitmap bitmap = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xFFE5533B);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // A failed write aborts activity setup, so no view is built with an ICON that was
            // never set.
            throw new IllegalStateException(e);
        }
        ICON = icon.toURI().toString();
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        count213 = new Msg213View(this);
        count213.bubbleView = count213;
        // contentId c1 with count 3 is the value the count test later raises and then tries to
        // lower.
        count213.setMessage(message("m4", ContentType.Type_213, SourceType.RECEIVE_MESSAGE, "contentId=c1|||count=3|||content=3 人已报名"));
        list.addView(count213);
        received206 = new Msg206View(this);
        received206.setMessage(message("m1", ContentType.Type_206, SourceType.RECEIVE_MESSAGE, "card=" + card()));
        sent206 = new Msg206View(this);
        sent206.setMessage(message("m2", ContentType.Type_206, SourceType.SEND_MESSAGE, "card=" + card()));
        top50 = new Msg50TopView(this);
        top50.setMessage(message("m3", ContentType.TYPE_50_WINDOW_TOP_RIGHT, SourceType.RECEIVE_MESSAGE, top()));
        list.addView(received206);
        list.addView(sent206);
        list.addView(top50);
        // A ScrollView takes a single child, so the views are gathered in the vertical list first.
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        setContentView(scroll);
    }
}
