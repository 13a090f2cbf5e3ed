/*
 * A card message (Type_206), as Msg206View draws it. Its "card" field is a JSON object:
 *   {"title":..., "titleColor":"#rrggbb", "iconUrl":..., "link":..., "rows":[[cell, ...], ...]}
 * and a cell is {"type":"text"|"image"|"button", "content":..., "weight":1, "gravity":"left"|
 * "center"|"right", "link":..., "textColor", "backgroundColor", "borderColor", "textBorderColor",
 * "textBackgroundColor"}. An unset border or background color is -1; unset text is black.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;

import com.ralreno.core.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MessageTemplate extends MessageContent {

    public CardTemplate card;

    @Override
    protected void read(HashMap<String, String> fields) {
        if (!fields.containsKey("card")) {
            return;
        }
        try {
            card = new CardTemplate(new JSONObject(fields.get("card")));
        } catch (JSONException | IllegalArgumentException e) {
            Log.error(e);
        }
    }

    private static int color(JSONObject obj, String key, int unset) {
        String value = obj.optString(key);
        return TextUtils.isEmpty(value) ? unset : Color.parseColor(value);
    }

    /**
     * What a card and a cell share: a link that a tap opens.
     */
    public static class LinkTemplate {
        String link;

        LinkTemplate(JSONObject obj) {
            link = obj.optString("link");
        }

        public boolean hasLink() {
            return !TextUtils.isEmpty(link);
        }

        public void openLink(Context context) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        }
    }

    public static class CardTemplate extends LinkTemplate {
        public String title;
        public int titleColor;
        public String iconUrl;
        public List<RowTemplate> rows = new ArrayList<RowTemplate>();

        CardTemplate(JSONObject obj) throws JSONException {
            super(obj);
            title = obj.optString("title");
            titleColor = color(obj, "titleColor", Color.BLACK);
            iconUrl = obj.optString("iconUrl");
            JSONArray array = obj.optJSONArray("rows");
            for (int i = 0; array != null && i < array.length(); i++) {
                rows.add(new RowTemplate(array.getJSONArray(i)));
            }
        }
    }

    public static class RowTemplate {
        public List<CellTemplate> cells = new ArrayList<CellTemplate>();

        RowTemplate(JSONArray array) throws JSONException {
            for (int i = 0; i < array.length(); i++) {
                cells.add(new CellTemplate(array.getJSONObject(i)));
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

        CellTemplate(JSONObject obj) {
            super(obj);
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
