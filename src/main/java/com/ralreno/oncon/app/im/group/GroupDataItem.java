package com.ralreno.oncon.app.im.group;

/** One group's data as the group data sync gives it, kept under its group id. */
public class GroupDataItem {
    public String groupId;
}
