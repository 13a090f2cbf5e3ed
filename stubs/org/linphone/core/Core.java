/*
 * Stand-in for the linphone SIP engine (org.linphone.core), which no registry serves: only the
 * members the app calls. No SIP engine runs here, so there is never a current call.
 */
package org.linphone.core;

public class Core {

    /** The call in progress; none without a SIP engine. */
    public Call getCurrentCall() {
        return null;
    }
}
