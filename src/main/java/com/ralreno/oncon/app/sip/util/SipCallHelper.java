/*
 * The app's one SIP core, made on first use.
 */
package com.ralreno.oncon.app.sip.util;

import org.linphone.core.Core;

public class SipCallHelper {

    private static Core core;

    public static synchronized Core getCore() {
        if (core == null) {
            core = new Core();
        }
        return core;
    }
}
