/*
 * Lazily created singleton around the Heytap push SDK. isEnabled reports whether this device can
 * use it. register initializes the SDK and registers with the configured key and secret, and the
 * results come back later through callbacks built in the constructor. A registration result goes
 * to the listener set by setThirdPushCoreListener, which should be set before register, because a
 * result that arrives while it is null is dropped.
 */
package com.ralreno.oncon.api.oppo.push;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;
import com.heytap.msp.push.callback.IGetAppNotificationCallBackService;
import com.heytap.msp.push.callback.ISetAppNotificationCallBackService;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.api.core.im.core.IMConfig;
import com.ralreno.oncon.api.core.im.core.ThirdIMCore;

public class OppoPushDealer {
    public static OppoPushDealer instance = null;
    public static final Object lock = new Object();
    public ThirdIMCore.ThirdPushCoreListener thirdPushCoreListener = null;

    /**
     * Double-checked locking on lock: the outer check skips the lock once the instance exists, and
     * the inner check stops two racing threads from each building one.
     */
    public static OppoPushDealer getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new OppoPushDealer();
                }
            }
        }
        return instance;
    }

    /**
     * Returns true only when the manufacturer string equals oppo ignoring case, an OPPO app id is
     * configured and the SDK reports support. Any Throwable is logged and gives false.
     */
    public boolean isEnabled(Context context) {
        try {
            boolean isEnable = HeytapPushManager.isSupportPush(context);
            Log.d(Build.MANUFACTURER + ";" + IMConfig.getInstance().OPPO_APPID + ";" + isEnable);
            if (Build.MANUFACTURER.equalsIgnoreCase("oppo")
                    && !TextUtils.isEmpty(IMConfig.getInstance().OPPO_APPID) && isEnable) {
                return true;
            }
        }catch (Throwable e) {
            Log.error(e);
        }
        return false;
    }

    /**
     * Reads the id from the SDK each time instead of keeping the one passed to onRegister.
     */
    public String getToken() {
        return HeytapPushManager.getRegisterID();
    }

    public void register(Context context) {
        Log.d("register.init");
        // The registration answer arrives later on pushCallback, which the constructor has already
        // built, so register never passes a null callback.
        HeytapPushManager.init(context, true);
        Log.d("register.register");
        HeytapPushManager.register(context, IMConfig.getInstance().OPPO_APPKEY, IMConfig.getInstance().OPPO_APPSECRET, pushCallback);
    }

    public void unregister() {
        Log.d("unregister");
        HeytapPushManager.unRegister();
    }

    public void setThirdPushCoreListener(ThirdIMCore.ThirdPushCoreListener thirdPushCoreListener) {
        this.thirdPushCoreListener = thirdPushCoreListener;
    }

    /**
     * The callbacks are chained: a registration result queries the notification switch through
     * switchQueryCallback, which may enable it through switchEnableCallback.
     */
    public ICallBackResultService pushCallback = null;
    //应用远端控制状态回调
    public IGetAppNotificationCallBackService switchQueryCallback = null;
    //应用远端控制状态设置回调
    public ISetAppNotificationCallBackService switchEnableCallback = null;

    /**
     * The callbacks refer to each other only when they fire, after construction, so
     * switchEnableCallback can be built last even though switchQueryCallback uses it.
     */
    public OppoPushDealer() {
        pushCallback = new ICallBackResultService() {
            @Override
            public void onRegister(int responseCode, String registerID) {
                // responseCode == 0 注册成功
                Log.d("onRegister:" + responseCode + ";" + registerID);
                // The switch query below runs after every registration result, success or failure,
                // whether or not a listener is set.
                if(thirdPushCoreListener!=null) {
                    // The code is also passed on as a decimal string, so 0 gives true and "0".
                    thirdPushCoreListener.onRegistered(responseCode == 0,Integer.toString(responseCode), registerID);
                }
                //应用获取远端控制状态
                HeytapPushManager.getAppNotificationSwitch(switchQueryCallback);
            }

            @Override
            public void onUnRegister(int responseCode) {
                Log.d("onUnRegister:" + responseCode);
            }

            @Override
            public void onGetPushStatus(int responseCode, int status) {
                Log.d("onGetPushStatus:" + responseCode + ";" + status);
            }

            @Override
            public void onGetNotificationStatus(int responseCode, int status) {
                Log.d("onGetNotificationStatus:" + responseCode + ";" + status);
            }

            @Override
            public void onError(int responseCode, String errorMessage) {
                Log.d("onError:" + responseCode + ";" + errorMessage);
            }

            @Override
            public void onSetPushTime(int responseCode, String s) {
                Log.d("onSetPushTime:" + responseCode + ";" + s);
            }
        };

        switchQueryCallback = new IGetAppNotificationCallBackService() {
            @Override
            public void onGetAppNotificationSwitch(int responseCode, int appNotificationSwitch) {
                // Only switch values 0 and 2 trigger enabling. Any other value, such as 1, leaves
                // the switch alone and ends the chain.
                Log.d("onGetAppNotificationSwitch:" +responseCode + ";" + appNotificationSwitch);
                // 状态为0或2时打开通知开关
                if (appNotificationSwitch == 2 || appNotificationSwitch == 0) {
                    HeytapPushManager.enableAppNotificationSwitch(switchEnableCallback);
                }
            }
        };

        switchEnableCallback = new ISetAppNotificationCallBackService() {
            @Override
            public void onSetAppNotificationSwitch(int responseCode) {
                // The chain ends here: the enable result is only logged.
                Log.d("onSetAppNotificationSwitch:" + responseCode);
            }
        };
    }
}
