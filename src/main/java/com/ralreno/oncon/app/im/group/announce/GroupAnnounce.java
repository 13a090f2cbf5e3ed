/*
 * A group's announcement as its conversation keeps it (ChatSession.announce).
 */
package com.ralreno.oncon.app.im.group.announce;

import java.io.Serializable;

public class GroupAnnounce implements Serializable {

    private static final long serialVersionUID = 1L;
}
