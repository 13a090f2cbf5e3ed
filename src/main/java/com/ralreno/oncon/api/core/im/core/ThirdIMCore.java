/*
 * Third-party (phone vendor) push beside the IM connection. At the first connect it picks the
 * device's vendor push (Huawei, Xiaomi, OPPO or vivo, each only with its ids set) and registers
 * with it. The token that comes back goes to the IM server in the app's push extension,
 * <push xmlns="urn:xmpp:push" appid=".." token=".."/>, on the user's presence: at once when logged
 * in, else at the login, and again at each later one. The network receiver hands it on again, or
 * registers again, when the network comes back. A push carries its message as JSON ("id", "from",
 * "time", "body"); its arrival and a tap on its notification go to the ThirdPushListeners.
 */
package com.ralreno.oncon.api.core.im.core;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.api.SIXmppConnectionListener;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.listener.ThirdPushListener;
import com.ralreno.oncon.api.core.im.manager.ConnectionManager;
import com.ralreno.oncon.api.core.im.manager.ListenerManager;
import com.ralreno.oncon.api.huawei.push.HuaweiPushManager;
import com.ralreno.oncon.api.oppo.push.OppoPushDealer;
import com.ralreno.oncon.api.vivo.push.VivoPushDealer;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.StandardExtensionElement;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ThirdIMCore {

    /**
     * A vendor's answer to the registration, with its token when it has one.
     */
    public interface ThirdPushCoreListener {
        void onRegistered(boolean success, String code, String registerId);
    }

    public static List<ThirdPushListener> mThirdPushListeners = new CopyOnWriteArrayList<ThirdPushListener>();

    private static String username;
    private static boolean started;
    /** The push extension with the token, once a vendor handed one out. */
    private static volatile StandardExtensionElement push;

    private static final SIXmppConnectionListener loginListener = new SIXmppConnectionListener() {
        @Override
        public void loginStatusChanged(int status, String reason) {
            if (status == 0) {
                send();
            }
        }
    };

    public static synchronized void init(Context context, String username) {
        ThirdIMCore.username = username;
        ArrayList<SIXmppConnectionListener> listeners = ListenerManager.getInstance().getmConnectionListeners();
        if (!listeners.contains(loginListener)) {
            listeners.add(loginListener);
        }
        if (!started) {
            started = register(context.getApplicationContext());
        }
    }

    public static boolean enableThridPush(Context context) {
        return !vendor(context).isEmpty();
    }

    public static void registerToken(Context context, String appId, String token) {
        push = StandardExtensionElement.builder("push", "urn:xmpp:push")
                .addAttribute("appid", appId).addAttribute("token", token).build();
        send();
    }

    public static synchronized void registerToken(Context context) {
        if (push != null) {
            send();
        } else if (started) {
            register(context.getApplicationContext());
        }
    }

    public static void addThirdPushListener(ThirdPushListener listener) {
        mThirdPushListeners.add(listener);
    }

    public static void pushArrived(String content) {
        SIXmppMessage msg = toMessage(content);
        for (ThirdPushListener listener : mThirdPushListeners) {
            listener.onThirdPushArrived(msg);
        }
    }

    public static void pushClicked(String content) {
        SIXmppMessage msg = toMessage(content);
        for (ThirdPushListener listener : mThirdPushListeners) {
            listener.onThirdPushClicked(msg);
        }
    }

    private static String vendor(Context context) {
        IMConfig config = IMConfig.getInstance();
        if ((Build.MANUFACTURER.equalsIgnoreCase("huawei") || Build.MANUFACTURER.equalsIgnoreCase("honor"))
                && !TextUtils.isEmpty(config.HUAWEI_APPID)) {
            return "huawei";
        } else if (Build.MANUFACTURER.equalsIgnoreCase("xiaomi") && !TextUtils.isEmpty(config.XIAOMI_APPID)) {
            return "xiaomi";
        } else if (OppoPushDealer.getInstance().isEnabled(context)) {
            return "oppo";
        } else if (VivoPushDealer.getInstance().isEnabled(context)) {
            return "vivo";
        }
        return "";
    }

    /**
     * Registers with the device's vendor push; false when there is none.
     */
    private static boolean register(Context context) {
        IMConfig config = IMConfig.getInstance();
        switch (vendor(context)) {
            case "huawei":
                new HuaweiPushManager(context).getToken();
                return true;
            case "xiaomi":
                MiPushClient.registerPush(context, config.XIAOMI_APPID, config.XIAOMI_APPKEY);
                return true;
            case "oppo":
                OppoPushDealer.getInstance().setThirdPushCoreListener(registered(context, config.OPPO_APPID));
                OppoPushDealer.getInstance().register(context);
                return true;
            case "vivo":
                VivoPushDealer.getInstance().setThirdPushCoreListener(registered(context, config.VIVO_APPID));
                VivoPushDealer.getInstance().register();
                return true;
            default:
                Log.d("ThirdIMCore.register " + username + ": no vendor push on this device");
                return false;
        }
    }

    private static ThirdPushCoreListener registered(final Context context, final String appId) {
        return new ThirdPushCoreListener() {
            @Override
            public void onRegistered(boolean success, String code, String registerId) {
                Log.d("ThirdIMCore.onRegistered " + appId + ": " + code);
                if (success) {
                    // vivo reports no id: its push client holds it
                    registerToken(context, appId, TextUtils.isEmpty(registerId) ? VivoPushDealer.getInstance().getToken() : registerId);
                }
            }
        };
    }

    private static void send() {
        StandardExtensionElement push = ThirdIMCore.push;
        if (push != null) {
            Presence presence = new Presence(Presence.Type.available);
            presence.addExtension(push);
            ConnectionManager.getInstance().sendPacket(presence);
        }
    }

    /**
     * The message a push carries; null when it carries none.
     */
    private static SIXmppMessage toMessage(String content) {
        if (content == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(content);
            SIXmppMessage msg = new SIXmppMessage();
            msg.id = json.optString("id");
            msg.from = json.optString("from");
            msg.time = json.optLong("time", System.currentTimeMillis());
            msg.textContent = json.optString("body");
            OnconIMMessage.genMsgBody(msg);
            return msg;
        } catch (JSONException e) {
            Log.d("ThirdIMCore: a push with no message: " + content);
            return null;
        }
    }
}
