/*
 * Stand-in for the Weex renderer, which no registry serves: its debug flags, which the plain
 * stand-in only keeps.
 */
package com.taobao.weex;

public class WXEnvironment {

    static boolean apkDebugable;
    static boolean openDebugLog;

    public static void setApkDebugable(boolean debugable) {
        apkDebugable = debugable;
    }

    public static void setOpenDebugLog(boolean open) {
        openDebugLog = open;
    }
}
