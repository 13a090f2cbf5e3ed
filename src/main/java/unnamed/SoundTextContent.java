/*
 * A message with a text to speak aloud (the "text" field); ImSoundPlayThread speaks it once per
 * message id.
 */
package unnamed;

import android.text.TextUtils;

import java.util.HashMap;

public class SoundTextContent extends MessageContent {

    public String id;
    public String text;

    @Override
    protected void read(HashMap<String, String> fields) {
        id = message.id;
        text = fields.get("text");
    }

    public boolean isPlayable() {
        return !TextUtils.isEmpty(text);
    }
}
