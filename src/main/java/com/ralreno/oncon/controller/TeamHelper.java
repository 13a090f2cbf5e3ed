/*
 * The team's apps: refresh syncs them from the backend (DataSync kind "team_apps").
 */
package com.ralreno.oncon.controller;

import unnamed.DataSync;

public class TeamHelper {

    /** Syncs now when forced, else only when never synced. */
    public static void refresh(boolean force) {
        if (force || !DataSync.hasData("team_apps")) {
            DataSync.sync("team_apps");
        }
    }
}
