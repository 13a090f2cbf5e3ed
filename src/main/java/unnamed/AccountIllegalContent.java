/*
 * An account-abnormal notice (Type_174): the "content" field is its text and "actionList" a JSON
 * array of {buttonName, buttonOnclick} for its buttons.
 */
package unnamed;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.data.AccountIllegalData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

public class AccountIllegalContent extends MessageContent {

    public AccountIllegalData data;

    @Override
    protected void read(HashMap<String, String> fields) {
        // A new object on each read, so binding again never keeps buttons from an earlier message.
        data = new AccountIllegalData();
        if (fields.containsKey("content")) {
            data.content = fields.get("content");
        }
        try {
            // A missing actionList parses as "[]", which gives no buttons. Malformed text throws
            // before any button is added. A non-object entry throws at getJSONObject, and the
            // buttons before it stay.
            JSONArray actions = new JSONArray(fields.containsKey("actionList") ? fields.get("actionList") : "[]");
            for (int i = 0; i < actions.length(); i++) {
                JSONObject obj = actions.getJSONObject(i);
                AccountIllegalData.Action action = new AccountIllegalData.Action();
                // optString gives "" when the entry lacks the key, so a button can have an empty
                // name or action.
                action.buttonName = obj.optString("buttonName");
                action.buttonOnclick = obj.optString("buttonOnclick");
                data.actionList.add(action);
            }
        } catch (JSONException e) {
            Log.error(e);
        }
    }
}
