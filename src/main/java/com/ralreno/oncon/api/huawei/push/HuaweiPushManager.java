/*
 * Wraps the HMS push library for one context. getToken fetches a push token for the configured app
 * id on a new thread, hands a non-empty token to ThirdIMCore.registerToken and then turns push
 * messages on. deleteToken removes the token the same way, and setAutoInitEnabled forwards a flag.
 * Each token call starts its own thread, and nothing here orders or joins these threads.
 */
package com.ralreno.oncon.api.huawei.push;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.push.HmsMessaging;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.api.core.im.core.IMConfig;
import com.ralreno.oncon.api.core.im.core.ThirdIMCore;

public class HuaweiPushManager {
    public Context context;

    public HuaweiPushManager(Context context) {
        this.context = context;
    }

    /**
     * 在后台线程中获取Token，获取成功后上报并启用推送。
     */
    public void getToken() {
        // The token request runs off the caller's thread. An ApiException from it is only logged,
        // so a failure leaves no token registered and push not turned on.
        new Thread() {
            @Override
            public void run() {
                try {
                    String appId = IMConfig.getInstance().HUAWEI_APPID;
                    String token = HmsInstanceId.getInstance(context).getToken(appId, "HCM");
                    Log.d("get token: " + token);
                    // An empty or null token skips both registration and turnOnPush. The outcome
                    // of turnOnPush reaches only the log, through the listener below.
                    if(!TextUtils.isEmpty(token)) {
                        ThirdIMCore.registerToken(context,IMConfig.getInstance().HUAWEI_APPID,token);
                        // 启用PUSH消息
                        HmsMessaging.getInstance(context).turnOnPush().addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                if (task.isSuccessful()) {
                                    Log.info("turnOnPush Complete");
                                } else {
                                    Log.warn("turnOnPush failed: ret=" + task.getException().getMessage());
                                }
                            }
                        });
                    }
                } catch (ApiException e) {
                    Log.warn("get token failed, " + e);
                }
            }
        }.start();
    }

    /**
     * 在后台线程中删除Token
     */
    public void deleteToken() {
        new Thread() {
            @Override
            public void run() {
                try {
                    String appId = IMConfig.getInstance().HUAWEI_APPID;
                    HmsInstanceId.getInstance(context).deleteToken(appId, "HCM");
                    Log.d("token deleted successfully");
                } catch (ApiException e) {
                    Log.warn("deleteToken failed." + e);
                }
            }
        }.start();

    }

    /**
     * Both branches pass the same value as enabled, so this behaves like a direct
     * setAutoInitEnabled(enabled) call.
     */
    public void setAutoInitEnabled(boolean enabled) {
        if (enabled)
            // Turn on auto-init
            HmsMessaging.getInstance(context).setAutoInitEnabled(true);
        else
            // Turn off auto-init
            HmsMessaging.getInstance(context).setAutoInitEnabled(false);
    }
}
