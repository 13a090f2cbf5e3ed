/*
 * Told each time the IM connection's state changes: -1 none, 0 logged in, 1 error (with the
 * reason), 2 connecting.
 */
package com.ralreno.oncon.api;

public interface SIXmppConnectionListener {

    void loginStatusChanged(int status, String reason);
}
