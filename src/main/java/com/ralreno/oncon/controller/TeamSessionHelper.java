/*
 * The team's sessions: refresh syncs them from the backend (DataSync kind "team_sessions").
 */
package com.ralreno.oncon.controller;

import unnamed.DataSync;

public class TeamSessionHelper {

    public static void refresh() {
        DataSync.sync("team_sessions");
    }
}
