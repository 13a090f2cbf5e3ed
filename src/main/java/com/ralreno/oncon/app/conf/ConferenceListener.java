/*
 * Told of the conferences' changes (registered with ConferenceUtils.addListener).
 */
package com.ralreno.oncon.app.conf;

import java.util.List;

public interface ConferenceListener {
    void onConferenceUpdated(ConferenceCall call);

    void onConferenceError(String confId, String errorMsg);

    void onConferenceClosed(String confId);

    /**
     * Called after the member with this number is added or updated, with the conference's live
     * member list.
     */
    void onMembersChanged(String confId, String memberNumber, List<ConferenceMember> mems);

    void onConferenceCreated(String confId);

    /**
     * Receives the list from a successful refresh. A failed refresh calls onConferenceError with
     * an empty confId instead.
     */
    void onConferencesLoaded(List<ConferenceCall> confList);
}
