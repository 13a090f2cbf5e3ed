/*
 * The app's skin: refresh syncs it from the backend (DataSync kind "skin").
 */
package com.ralreno.oncon.controller;

import unnamed.DataSync;

public class SkinHelper {

    /** Syncs now when forced, else only when never synced. */
    public static void refresh(boolean force) {
        if (force || !DataSync.hasData("skin")) {
            DataSync.sync("skin");
        }
    }
}
