/*
 * Parses <delay xmlns="urn:xmpp:delay"> (the time the server first kept a message) into Smack's
 * DelayInformation, which the message listeners read as the message's time.
 */
package com.ralreno.oncon.api.core.im.provider;

import org.jivesoftware.smackx.delay.provider.DelayInformationProvider;

public class DelayInfoProvider extends DelayInformationProvider {
}
