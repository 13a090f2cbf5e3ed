/*
 * Told when an enterprise-contacts sync ends (registered under "LISTENER_SYNC_ENTER_CONTACTS").
 */
package unnamed;

public interface EnterContactsListener {
    void onSyncEnterContacts(boolean isSuccess);
}
