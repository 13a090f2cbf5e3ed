/*
 * A call that did not go through: who called, in which conference and meeting, when, and the
 * business id; a push tap hands these on to the screen it opens.
 */
package unnamed;

import java.util.HashMap;

public class CallFailedContent extends MessageContent {

    public String caller;
    public String confId;
    public String optime;
    public String meetingId;
    public String bizId;

    @Override
    protected void read(HashMap<String, String> fields) {
        caller = fields.get("caller");
        confId = fields.get("confId");
        optime = fields.get("optime");
        meetingId = fields.get("meetingId");
        bizId = fields.get("bizId");
    }
}
