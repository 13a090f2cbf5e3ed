/*
 * One version of a text that later type 213 messages replace: they share contentId and count up.
 * The first version (count 1 or none) keeps the default bubble; later ones show that they were
 * updated.
 */
package unnamed;

import java.util.HashMap;

public class ContentWithCount extends MessageContent {

    public String contentId;
    public int count;

    @Override
    protected void read(HashMap<String, String> fields) {
        contentId = fields.get("contentId");
        try {
            count = Integer.parseInt(fields.get("count"));
        } catch (NumberFormatException e) {
            count = 0;
        }
    }

    public boolean useDefaultBackground() {
        return count <= 1;
    }
}
