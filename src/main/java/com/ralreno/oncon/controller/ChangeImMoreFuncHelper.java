/*
 * The IM chat's more-functions panel: refresh syncs its entries from the backend (DataSync kind "im_more_func").
 */
package com.ralreno.oncon.controller;

import unnamed.DataSync;

public class ChangeImMoreFuncHelper {

    /** Syncs now when forced, else only when never synced. */
    public static void refresh(boolean force) {
        if (force || !DataSync.hasData("im_more_func")) {
            DataSync.sync("im_more_func");
        }
    }
}
