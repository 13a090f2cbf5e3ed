/*
 * What a message shows, built by MessageViewFactory. bind keeps the message and reads the fields
 * its subclass exposes from the message's ext-message text (OnconIMMessage); a plain text has no
 * fields. Contents order by their messages' time, so a queue of them gives the oldest first.
 */
package unnamed;

import android.view.View;

import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;

import java.util.HashMap;

public class MessageContent implements Comparable<MessageContent> {

    public SIXmppMessage message;

    public void bind(SIXmppMessage msg) {
        message = msg;
        read(OnconIMMessage.parseExtMsg(msg.textContent));
    }

    /**
     * Takes the subclass's fields from the text's key/value fields.
     */
    protected void read(HashMap<String, String> fields) {
    }

    /**
     * Draws this content into the view that shows its message; a content no view draws leaves it
     * as it is.
     */
    public void bindView(View view) {
    }

    @Override
    public int compareTo(MessageContent another) {
        return message.compareTo(another.message);
    }
}
