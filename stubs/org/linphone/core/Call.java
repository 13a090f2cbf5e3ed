/* Stand-in for linphone's call (see Core): its log. */
package org.linphone.core;

public class Call {

    public enum Dir {
        Outgoing, Incoming
    }

    private final CallLog callLog;

    public Call(CallLog callLog) {
        this.callLog = callLog;
    }

    public CallLog getCallLog() {
        return callLog;
    }
}
