/*
 * The person app centre's list: refresh syncs it from the backend (DataSync kind "person_app_center").
 */
package com.ralreno.oncon.app.personappcenter;

import unnamed.DataSync;

public class PersonAppCenterHelper {

    public static void refresh() {
        DataSync.sync("person_app_center");
    }
}
