/*
 * The IM connection's settings: USE_SSL asks for TLS 1.2 to the server.
 */
package com.ralreno.oncon.api.core.im.core;

public class IMConfig {

    public static boolean USE_SSL = false;
}
