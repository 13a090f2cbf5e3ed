/*
 * A card message (Type_206), as Msg206View draws it. Its "card" field is a JSON object:
 *   {"title":..., "titleColor":"#rrggbb", "iconUrl":..., "link":..., "rows":[[cell, ...], ...]}
 * and a cell is {"type":"text"|"image"|"button", "content":..., "weight":1, "gravity":"left"|
 * "center"|"right", "link":..., "textColor", "backgroundColor", "borderColor", "textBorderColor",
 * "textBackgroundColor"}. An unset border or background color is -1; unset text is black.
 * A card or cell may carry, instead of a link, an "action": {"type":"request"|"update", "name":...}.
 * Its tap posts the action to the backend (a "request" is recorded there, an "update" only asks),
 * which answers with the card as it stands now; the callback gets the message with that card.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.controller.ChatLinkOpener;
import com.ralreno.oncon.widget.Msg206View;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MessageTemplate extends MessageContent {

    public static final String SERVICE_NAME = "message";
    private static final String CARD_FIELD = "|||card=";

    public CardTemplate card;

    @Override
    protected void read(HashMap<String, String> fields) {
        if (!fields.containsKey("card")) {
            return;
        }
        try {
            card = new CardTemplate(message, new JSONObject(fields.get("card")));
        } catch (JSONException | IllegalArgumentException e) {
            Log.error(e);
        }
    }

    @Override
    public void bindView(View view) {
        if (card != null && view instanceof Msg206View) {
            ((Msg206View) view).setCard(card);
        }
    }

    private static int color(JSONObject obj, String key, int unset) {
        String value = obj.optString(key);
        return TextUtils.isEmpty(value) ? unset : Color.parseColor(value);
    }

    /**
     * What a card and a cell share: a link that a tap opens, or an action it runs.
     */
    public static class LinkTemplate {
        final SIXmppMessage message;
        String link;
        JSONObject action;

        LinkTemplate(SIXmppMessage message, JSONObject obj) {
            this.message = message;
            link = obj.optString("link");
            action = obj.optJSONObject("action");
        }

        public boolean hasLink() {
            return !TextUtils.isEmpty(link);
        }

        public void openLink(Context context) {
            new ChatLinkOpener(context).open(link, "", true);
        }

        public boolean hasAction() {
            return action != null;
        }

        public boolean isRequestAction() {
            return "request".equals(action.optString("type"));
        }

        public boolean isUpdateAction() {
            return "update".equals(action.optString("type"));
        }

        /**
         * Runs the action on a thread of its own, which hands the result to the callback.
         */
        public void performAction(final Context context, final MessageActionCallbacks.ResultCallback callback) {
            new Thread() {
                @Override
                public void run() {
                    callback.onResult(requestAction(context));
                }
            }.start();
        }

        private SIXmppMessage requestAction(Context context) {
            try {
                final String TYPE = "message_action";
                ServiceBase service = new ServiceBase(context);
                JSONObject obj = service.createRequest("1.0", TYPE);
                obj.put("msgId", message.id);
                obj.put("action", action);
                ApiResult res = service.request(SERVICE_NAME, TYPE, "1.0", obj);
                if (!res.isSuccess()) {
                    return null;
                }
                String card = ((JSONObject) res.getData()).getJSONObject("card").toString();
                String text = message.textContent;
                int start = text.indexOf(CARD_FIELD) + CARD_FIELD.length();
                int end = text.indexOf("|||", start);
                SIXmppMessage updated = new SIXmppMessage();
                updated.id = message.id;
                updated.from = message.from;
                updated.to = message.to;
                updated.time = message.time;
                updated.contentType = message.contentType;
                updated.sourceType = message.sourceType;
                updated.status = message.status;
                updated.textContent = text.substring(0, start) + card + (end < 0 ? "" : text.substring(end));
                return updated;
            } catch (JSONException e) {
                Log.error(e);
                return null;
            }
        }
    }

    public static class CardTemplate extends LinkTemplate {
        public String title;
        public int titleColor;
        public String iconUrl;
        public List<RowTemplate> rows = new ArrayList<RowTemplate>();

        CardTemplate(SIXmppMessage message, JSONObject obj) throws JSONException {
            super(message, obj);
            title = obj.optString("title");
            titleColor = color(obj, "titleColor", Color.BLACK);
            iconUrl = obj.optString("iconUrl");
            JSONArray array = obj.optJSONArray("rows");
            for (int i = 0; array != null && i < array.length(); i++) {
                rows.add(new RowTemplate(message, array.getJSONArray(i)));
            }
        }
    }

    public static class RowTemplate {
        public List<CellTemplate> cells = new ArrayList<CellTemplate>();

        RowTemplate(SIXmppMessage message, JSONArray array) throws JSONException {
            for (int i = 0; i < array.length(); i++) {
                cells.add(new CellTemplate(message, array.getJSONObject(i)));
            }
        }

        /**
         * A row shows something when one of its cells has content.
         */
        public boolean isValid() {
            for (CellTemplate cell : cells) {
                if (!TextUtils.isEmpty(cell.content)) {
                    return true;
                }
            }
            return false;
        }
    }

    public static class CellTemplate extends LinkTemplate {
        public String type;
        public String content;
        public float weight;
        public int gravity;
        public int textColor;
        public int backgroundColor;
        public int borderColor;
        public int textBorderColor;
        public int textBackgroundColor;

        CellTemplate(SIXmppMessage message, JSONObject obj) {
            super(message, obj);
            type = obj.optString("type");
            content = obj.optString("content");
            weight = (float) obj.optDouble("weight", 0);
            String align = obj.optString("gravity");
            gravity = "center".equals(align) ? Gravity.CENTER
                    : ("right".equals(align) ? Gravity.END : Gravity.START) | Gravity.CENTER_VERTICAL;
            textColor = color(obj, "textColor", Color.BLACK);
            backgroundColor = color(obj, "backgroundColor", -1);
            borderColor = color(obj, "borderColor", -1);
            textBorderColor = color(obj, "textBorderColor", -1);
            textBackgroundColor = color(obj, "textBackgroundColor", -1);
        }
    }
}
