/*
 * Shows the text of a message (ChatTextHelper.getDisplayText).
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.app.im.ui.ChatTextHelper;
import com.ralreno.oncon.app.im.ui.common.MessageView;

/**
 * A TextView that can serve as a MessageView; its three constructors only pass their arguments to
 * TextView, so layouts can inflate it with or without a style.
 */
public class MsgTextView extends TextView implements MessageView {

    public MsgTextView(Context context) {
        super(context);
    }

    public MsgTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MsgTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setMessage(SIXmppMessage message) {
        // Each call replaces the whole text with the message's display text, resolved with this
        // view's own context.
        setText(ChatTextHelper.getDisplayText(getContext(), message));
    }
}
