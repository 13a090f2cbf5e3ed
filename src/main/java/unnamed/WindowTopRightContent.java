/*
 * A type-50 card shown at the top of a chat (Msg50TopView): the text's fields "title", "icon"
 * (an address), "contents" [[line, icon address], ...] and "buttons" [[label, link], ...], the
 * two lists as JSON arrays.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.widget.Msg50TopView;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WindowTopRightContent extends MessageContent {

    public String title;
    public String icon;
    public List<String[]> contents = new ArrayList<String[]>();
    public List<String[]> buttons = new ArrayList<String[]>();

    /**
     * Contents are read before buttons, so bad JSON in contents leaves buttons empty. Either list
     * keeps the entries added before the error.
     */
    @Override
    protected void read(HashMap<String, String> fields) {
        title = fields.get("title");
        icon = fields.get("icon");
        try {
            readList(fields.get("contents"), contents);
            readList(fields.get("buttons"), buttons);
        } catch (JSONException e) {
            Log.error(e);
        }
    }

    /**
     * Each item must itself be an array, and its first two entries become the pair. A missing
     * entry becomes an empty string, so ["Meeting"] gives {"Meeting", ""}, and further entries are
     * dropped. An empty or missing string gives no items.
     */
    private static void readList(String json, List<String[]> list) throws JSONException {
        JSONArray array = new JSONArray(TextUtils.isEmpty(json) ? "[]" : json);
        for (int i = 0; i < array.length(); i++) {
            JSONArray item = array.getJSONArray(i);
            list.add(new String[]{item.optString(0), item.optString(1)});
        }
    }

    /**
     * Does nothing for a view other than Msg50TopView. Both branches set the icon's visibility, so
     * a reused view does not keep the previous message's setting.
     */
    @Override
    public void bindView(View view) {
        if (view instanceof Msg50TopView) {
            Msg50TopView topView = (Msg50TopView) view;
            topView.titleView.setText(title);
            if (TextUtils.isEmpty(icon)) {
                topView.imageView.setVisibility(View.GONE);
            } else {
                topView.imageView.setVisibility(View.VISIBLE);
                Glide.with(view.getContext()).load(icon).into(topView.imageView);
            }
            topView.setContents(contents);
            topView.setButtons(buttons);
        }
    }
}
