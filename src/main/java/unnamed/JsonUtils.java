/*
 * JSON helpers that give null instead of throwing.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    /**
     * Gives null instead of throwing for any text that does not parse as one JSON object.
     */
    public static JSONObject parse(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    /**
     * Passes null through, so getObject(parse(s), "a") is null at whichever step fails.
     */
    public static JSONObject getObject(JSONObject o, String key) {
        return o == null ? null : o.optJSONObject(key);
    }
}
