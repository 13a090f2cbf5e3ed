/*
 * The IM connection's settings: USE_SSL asks for TLS 1.2 to the server. The phone vendors' push ids
 * are the app's ids at each vendor's push service; an empty one turns that vendor's push off.
 * APPKEY names the app in the device's IM resource.
 */
package com.ralreno.oncon.api.core.im.core;

public class IMConfig {

    public static boolean USE_SSL = false;

    private static final IMConfig instance = new IMConfig();

    public String APPKEY = "";
    public String HUAWEI_APPID = "";
    public String XIAOMI_APPID = "";
    public String XIAOMI_APPKEY = "";
    public String OPPO_APPID = "";
    public String OPPO_APPKEY = "";
    public String OPPO_APPSECRET = "";
    public String VIVO_APPID = "";

    public static IMConfig getInstance() {
        return instance;
    }
}
