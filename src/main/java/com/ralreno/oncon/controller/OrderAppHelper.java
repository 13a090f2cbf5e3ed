/*
 * The member's order apps: refresh syncs them from the backend (DataSync kind "order_app").
 */
package com.ralreno.oncon.controller;

import unnamed.DataSync;

public class OrderAppHelper {

    public static void refresh() {
        DataSync.sync("order_app");
    }
}
