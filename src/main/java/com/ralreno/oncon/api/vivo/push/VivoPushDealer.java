/*
 * Lazily created singleton around the vivo PushClient. isEnabled checks device support and also
 * stores the context that register, getToken and unregister later use, so it has to be called
 * first. register initializes the client and turns push on, and reports the resulting state to the
 * listener set by setThirdPushCoreListener.
 */
package com.ralreno.oncon.api.vivo.push;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.api.core.im.core.IMConfig;
import com.ralreno.oncon.api.core.im.core.ThirdIMCore;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.vivo.push.util.VivoPushException;

public class VivoPushDealer {
    public static VivoPushDealer instance = null;
    public static final Object lock = new Object();
    public ThirdIMCore.ThirdPushCoreListener thirdPushCoreListener = null;
    public Context context;

    public static VivoPushDealer getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new VivoPushDealer();
                }
            }
        }
        return instance;
    }

    /**
     * Returns true only when the manufacturer equals vivo ignoring case, a VIVO app id is
     * configured and the client reports support. Any Throwable is printed and gives false, and the
     * context is stored either way.
     */
    public boolean isEnabled(Context context) {
        this.context = context;
        try {
            boolean isEnable = PushClient.getInstance(context).isSupport();//判断pushSDK是否支持推送
            Log.d(Build.MANUFACTURER + ";" + IMConfig.getInstance().VIVO_APPID + ";" + isEnable);
            if (Build.MANUFACTURER.equalsIgnoreCase("vivo")
                    && !TextUtils.isEmpty(IMConfig.getInstance().VIVO_APPID) && isEnable) {
                return true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    public void register() {
        try {
            // If initialize or turnOnPush throws a VivoPushException, it is logged and no state
            // reaches the listener.
            PushClient.getInstance(context.getApplicationContext()).initialize();//初始化Push服务
            PushClient.getInstance(context.getApplicationContext()).turnOnPush(new IPushActionListener() {
                @Override
                public void onStateChanged(final int state) {
                    if(thirdPushCoreListener!=null) {
                        // State 0 is reported as success. No registration id is passed here, so
                        // callers read it through getToken.
                        thirdPushCoreListener.onRegistered(state == 0,Integer.toString(state), "");
                    }
                }
            });
        }catch(VivoPushException e) {
            Log.error(e);
        }
    }

    public String getToken() {
        return PushClient.getInstance(context).getRegId();
    }

    public void unregister() {
        PushClient.getInstance(context).turnOffPush(new IPushActionListener() {
            @Override
            public void onStateChanged(final int state) {
            }
        });
    }

    public VivoPushDealer() {

    }

    public void setThirdPushCoreListener(ThirdIMCore.ThirdPushCoreListener thirdPushCoreListener) {
        this.thirdPushCoreListener = thirdPushCoreListener;
    }
}
