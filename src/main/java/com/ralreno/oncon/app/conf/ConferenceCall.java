/*
 * A conference: its id (the id of its group chat), subject, state and members.
 */
package com.ralreno.oncon.app.conf;

import java.util.ArrayList;
import java.util.List;

public class ConferenceCall {

    public String confId;
    public String subject = "";
    /** The last operation or state the server reported ("create", "update", "accept", "close", ...). */
    public String state = "";
    public List<ConferenceMember> members = new ArrayList<ConferenceMember>();
}
