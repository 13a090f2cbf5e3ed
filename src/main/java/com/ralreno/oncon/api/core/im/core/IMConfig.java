/*
 * The IM connection's settings: USE_SSL asks for TLS 1.2 to the server; APPKEY names the app in
 * the device's IM resource.
 */
package com.ralreno.oncon.api.core.im.core;

public class IMConfig {

    public static boolean USE_SSL = false;

    private static final IMConfig instance = new IMConfig();

    public String APPKEY = "";

    public static IMConfig getInstance() {
        return instance;
    }
}
