/*
 * The member's current team (tenant): refresh syncs it from the backend (DataSync kind "team").
 */
package com.ralreno.oncon.app.team;

import unnamed.DataSync;

public class TeamManager {

    public static void refresh() {
        DataSync.sync("team");
    }
}
