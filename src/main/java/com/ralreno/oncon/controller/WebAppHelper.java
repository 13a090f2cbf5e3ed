/*
 * The member's web apps: refresh syncs them from the backend (DataSync kind "web_app").
 */
package com.ralreno.oncon.controller;

import unnamed.DataSync;

public class WebAppHelper {

    /** Syncs now when forced, else only when never synced. */
    public static void refresh(boolean force) {
        if (force || !DataSync.hasData("web_app")) {
            DataSync.sync("web_app");
        }
    }
}
