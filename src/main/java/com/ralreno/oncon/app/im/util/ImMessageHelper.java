/*
 * Helpers over received messages: which chatroom notices are only shown, the notices shown for
 * chatroom and group events, and this device's IM resource
 * ("3_android_<last 6 characters of the device id>_<app key>").
 */
package com.ralreno.oncon.app.im.util;

import android.content.Context;
import android.text.TextUtils;

import com.ralreno.core.util.DeviceUtils;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.core.IMConfig;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.app.im.data.ImNotifier;
import com.ralreno.oncon.controller.ContactNameResolver;

import java.util.HashMap;

public class ImMessageHelper {

    /** A chatroom notice that is shown and not kept: it has notify=1. */
    public static boolean isChatroomNotify(SIXmppMessage msg) {
        return "1".equals(OnconIMMessage.parseExtMsg(msg.textContent).get("notify"));
    }

    public static ImNotifier.NotifyInfo createChatroomNotifyInfo(SIXmppMessage msg, ContactNameResolver r) {
        return createGroupNotifyInfo(msg, r);
    }

    /** Titled with the group's name, its text the notice's text (else its content). */
    public static ImNotifier.NotifyInfo createGroupNotifyInfo(SIXmppMessage msg, ContactNameResolver r) {
        HashMap<String, String> fields = OnconIMMessage.parseExtMsg(msg.textContent);
        ImNotifier.NotifyInfo info = new ImNotifier.NotifyInfo();
        info.id = msg.from;
        info.title = r.getDisplayName(msg.from);
        info.text = TextUtils.isEmpty(fields.get("text")) ? fields.get("content") : fields.get("text");
        return info;
    }

    public static String getResource(Context ctx) {
        String deviceId = DeviceUtils.getDeviceId();
        return "3_android_" + deviceId.substring(deviceId.length() - 6) + "_" + IMConfig.getInstance().APPKEY;
    }
}
