/*
 * Told when a public account is subscribed or unsubscribed on another device (registered under
 * "LISTENER_PUBLIC_ACCOUNT_SYN").
 */
package unnamed;

import com.ralreno.oncon.data.PublicAccountData;

public interface PublicAccountSyncListener {
    void onSubscribed(PublicAccountData data);

    void onUnsubscribed(String pubAccountId);
}
