/*
 * What the app does with a phone vendor's push: one that arrived, and one whose notification the
 * user tapped. The message is null when the push carried none.
 */
package com.ralreno.oncon.api.core.im.listener;

import com.ralreno.oncon.api.SIXmppMessage;

public interface ThirdPushListener {

    void onThirdPushArrived(SIXmppMessage msg);

    void onThirdPushClicked(SIXmppMessage msg);
}
