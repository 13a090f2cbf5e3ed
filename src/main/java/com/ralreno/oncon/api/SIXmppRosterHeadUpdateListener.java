package com.ralreno.oncon.api;

/** Told when a roster member has a new head image. */
public interface SIXmppRosterHeadUpdateListener {
    void rosterHeadUpdate(String memberId, String headUrl);
}
