/*
 * A view that shows one IM message.
 */
package com.ralreno.oncon.app.im.ui.common;

import com.ralreno.oncon.api.SIXmppMessage;

public interface MessageView {
    void setMessage(SIXmppMessage message);
}
