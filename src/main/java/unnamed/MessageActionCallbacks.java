/*
 * Callbacks of a message's actions.
 */
package unnamed;

import com.ralreno.oncon.api.SIXmppMessage;

public class MessageActionCallbacks {

    /**
     * Receives the message as the action left it, or null when the action failed; called on the
     * thread that ran the action.
     */
    public interface ResultCallback {
        void onResult(SIXmppMessage message);
    }
}
