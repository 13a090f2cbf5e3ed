/*
 * A notification whose text is the "body" field; a push tap hands it on as an intent extra.
 */
package unnamed;

import java.io.Serializable;
import java.util.HashMap;

public class EmailNotificationContent extends MessageContent implements Serializable {

    private static final long serialVersionUID = 1L;

    private String body;

    @Override
    protected void read(HashMap<String, String> fields) {
        body = fields.get("body");
    }

    public String getBody() {
        return body;
    }
}
