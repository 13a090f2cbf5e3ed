package com.ralreno.oncon.app.im.group.announce;

/** A group announcement read from its message: the group, the title and text, who sent it and when. */
public class AnnouncementData extends GroupAnnounce {

    private static final long serialVersionUID = 1L;

    public String groupId, title, content, sender;
    public long time;
}
