/*
 * A concrete WeexSDK, created by name in WeexSDK.getInstance, that configures and starts the Weex
 * engine and registers the app's modules and components. init stores the application, sets custom
 * options and debug flags from WeexSDK.debugMode, initializes the engine with the app's adapters,
 * and only then calls registerMC. The static helpers genFailRes and log build a failure result and
 * write a prefixed log line.
 */
package com.ralreno.oncon.weex;

import android.app.Application;
import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.weex.adapter.WeexHttpAdapter;
import com.ralreno.oncon.weex.adapter.WeexJSExceptionAdapter;
import com.ralreno.oncon.weex.component.YXWXVideo;
import com.ralreno.oncon.weex.component.YXWXWeb;
import com.ralreno.oncon.weex.module.YX3rdPartySDK;
import com.ralreno.oncon.weex.module.YXAccount;
import com.ralreno.oncon.weex.module.YXAlbum;
import com.ralreno.oncon.weex.module.YXCacheData;
import com.ralreno.oncon.weex.module.YXDB;
import com.ralreno.oncon.weex.module.YXDevice;
import com.ralreno.oncon.weex.module.YXEvent;
import com.ralreno.oncon.weex.module.YXEventModule;
import com.ralreno.oncon.weex.module.YXFileTransfer;
import com.ralreno.oncon.weex.module.YXLocal;
import com.ralreno.oncon.weex.module.YXLocation;
import com.ralreno.oncon.weex.module.YXLogIn;
import com.ralreno.oncon.weex.module.YXNavigatorModule;
import com.ralreno.oncon.weex.module.YXPay;
import com.ralreno.oncon.weex.module.YXSession;
import com.ralreno.oncon.weex.module.YXShare;
import com.ralreno.oncon.weex.module.YXTools;
import com.taobao.weex.InitConfig;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.appfram.websocket.IWebSocketAdapter;
import com.taobao.weex.appfram.websocket.IWebSocketAdapterFactory;

import unnamed.JsonResult;

public class WeexUtil extends WeexSDK {



    /**
     * The string given with each class is the name a Weex page uses to reach it. All registrations
     * share one try, so a throw stops the remaining ones and is only logged.
     */
    public static void registerMC(){
        try {
            WXSDKEngine.registerModule("navigator", YXNavigatorModule.class);
            WXSDKEngine.registerModule("event", YXEventModule.class);
            WXSDKEngine.registerModule("YXAccount", YXAccount.class);
            WXSDKEngine.registerModule("YXSession", YXSession.class);
            WXSDKEngine.registerModule("YXLocal", YXLocal.class);
            WXSDKEngine.registerModule("YXDB", YXDB.class);
            WXSDKEngine.registerModule("YXCacheData", YXCacheData.class);
            WXSDKEngine.registerModule("YXDevice", YXDevice.class);
            WXSDKEngine.registerModule("YXLocation", YXLocation.class);
            WXSDKEngine.registerModule("YXLogIn", YXLogIn.class);
            WXSDKEngine.registerModule("YXShare", YXShare.class);
            WXSDKEngine.registerModule("YXAlbum", YXAlbum.class);
            WXSDKEngine.registerModule("YXFileTransfer", YXFileTransfer.class);
            WXSDKEngine.registerModule("YXPay", YXPay.class);
            WXSDKEngine.registerModule("YXTools", YXTools.class);
            WXSDKEngine.registerModule("YX3rdPartySDK", YX3rdPartySDK.class);
            WXSDKEngine.registerModule("YXEvent", YXEvent.class);
            WXSDKEngine.registerComponent("YXWeb", YXWXWeb.class);
            WXSDKEngine.registerComponent("YXLivePlayer",YXWXVideo.class);
        } catch (Throwable t) {
            Log.error(t);
        }
    }

    @Override
    public void init(Application app) {
        super.init(app);

        try {
            // These options are set before initialize. debugMode feeds the debugMode option as the
            // text true or false, and also the debuggable and debug-log flags.
            WXSDKEngine.addCustomOptions("appName", "oncon");
            WXSDKEngine.addCustomOptions("appGroup", "example-group");
            WXSDKEngine.addCustomOptions("debugMode", Boolean.toString(WeexSDK.debugMode));
            WXEnvironment.setApkDebugable(WeexSDK.debugMode);
            WXEnvironment.setOpenDebugLog(WeexSDK.debugMode);

            WXSDKEngine.initialize(app,
                    new InitConfig.Builder()
                            .setImgAdapter(new ImageAdapter())
                            .setDrawableLoader(new RichtextImageAdapter(app))
                            .setHttpAdapter(new WeexHttpAdapter())
                            .setJSExceptionAdapter(new WeexJSExceptionAdapter())
                            .setWebSocketAdapterFactory(new IWebSocketAdapterFactory() {
                                @Override
                                public IWebSocketAdapter createWebSocketAdapter() {
                                    return null;
                                }
                            })
                            .build()
            );
            // Registration runs after initialize. It is skipped if anything above throws, because
            // both share this try.
            registerMC();
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    public static JsonResult genFailRes(String msg){
        JsonResult result = new JsonResult();
        // status 0 marks failure. desc is added only for a non-empty message, so a null or empty
        // msg gives a result holding just the status.
        result.put("status", "0");
        if(!TextUtils.isEmpty(msg)){
            result.put("desc", msg);
        }

        return result;
    }

    public static void log(String msg, String funName){
            // Example: log("done", "save") prints WeexIF:save::done.
            Log.print("WeexIF:" +funName + "::" + msg);
    }

}
