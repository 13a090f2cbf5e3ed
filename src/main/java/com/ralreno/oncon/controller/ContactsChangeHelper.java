/*
 * The enterprise contacts: refresh syncs them from the backend (DataSync kind "enter_contacts") and
 * tells the EnterContactsListeners registered under "LISTENER_SYNC_ENTER_CONTACTS" how it went.
 */
package com.ralreno.oncon.controller;

import com.ralreno.oncon.application.MyApplication;

import java.util.List;

import unnamed.DataSync;
import unnamed.EnterContactsListener;

public class ContactsChangeHelper {

    public static void refresh() {
        boolean ok = DataSync.sync("enter_contacts");
        List<Object> listeners = MyApplication.getInstance().getListeners("LISTENER_SYNC_ENTER_CONTACTS");
        for (int i = 0; listeners != null && i < listeners.size(); i++) {
            ((EnterContactsListener) listeners.get(i)).onSyncEnterContacts(ok);
        }
    }
}
