/*
 * Process-wide entry point for Weex: a lazily created singleton, a reflective fragment factory and
 * two ways to start Weex screens through intents. The singleton is built by loading WeexUtil by
 * name, so getInstance returns null when that class cannot be created. init(Application) must be
 * called before openWeexActivity, because both overloads start activities from the stored
 * application.
 */
package com.ralreno.oncon.weex;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.ralreno.core.util.Log;
import com.ralreno.core.util.AppConstants;

public class WeexSDK {
    /**
     * WeexUtil.init reads this to set the engine's debug option and debug logging, so it must be
     * changed before init to have an effect.
     */
    public static boolean debugMode = true;
    private Application application;
    private static volatile WeexSDK instance;
    private final static Object lock = new Object();

    /**
     * After clear, the next getInstance builds a fresh WeexUtil, which has no application until
     * init is called again.
     */
    public static void clear() {
        instance = null;
    }

    public static WeexSDK getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    try {
                        // Failures are ignored and instance stays null; isInit lets callers check
                        // for that.
                        Class clazz = Class.forName("com.ralreno.oncon.weex.WeexUtil");
                        instance = (WeexSDK) clazz.newInstance();
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }
        }

        return instance;
    }

    public static boolean isInit() {
        return instance != null;
    }

    public WeexBaseFragment createFragment() {
        WeexBaseFragment fragment = null;
        try {
            // Returns null if WeexFragment cannot be instantiated; the error is only printed.
            fragment =(WeexBaseFragment) Class.forName("com.ralreno.oncon.weex.WeexFragment").newInstance();
            Log.debug("myyule有mini播放器页面","com.ralreno.oncon.weex.WeexFragment");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return fragment;
    }

    public void init(Application app) {
        this.application = app;
    }


    public void openWeexActivity(String url) {
        try {
            Intent intent = new Intent("com.taobao.android.intent.action.WEEX");
            // A URL starting with file, in any letter case, goes out under the WEEXFILE action
            // with the URL as an extra; any other URL is parsed into the intent's data.
            if(url.toLowerCase().startsWith("file")){
                intent.setAction("com.taobao.android.intent.action.WEEXFILE");
                intent.putExtra("url",url);
            }else {
                intent.setData(Uri.parse(url));
            }
            // The new-task flag is required because the start comes from an Application context
            // rather than an Activity. setPackage keeps the intent inside this app.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage(application.getPackageName());
            application.startActivity(intent);
        } catch (Exception e) {
            Log.w(AppConstants.weexTag,e.getMessage(), e);
        }
    }

    public void openWeexActivity(String url, String appid) {
        try {
            // The appid and url extras use the same keys that WeexFragmentActivity reads from its
            // intent.
            Intent intent = new Intent("com.taobao.android.intent.action.WEEXFRAGMENT");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage(application.getPackageName());
            intent.putExtra("appid",appid);
            intent.putExtra("url",url);
            application.startActivity(intent);
        } catch (Exception e) {
            Log.w(AppConstants.weexTag,e.getMessage(), e);
        }
    }
}
