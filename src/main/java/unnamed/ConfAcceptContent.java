/*
 * A conference-call status message (TYPE_179); SIXmppMessage.CallStatus_conf_Accept marks an
 * accepted call.
 */
package unnamed;

import java.util.HashMap;

public class ConfAcceptContent extends MessageContent {

    public String callStatus;

    @Override
    protected void read(HashMap<String, String> fields) {
        callStatus = fields.get("callStatus");
    }
}
