/*
 * A friend-circle post as its notice carries it: the notice's subtype, the post id, who acted and
 * when; parseContent reads the post's JSON content (its text and image addresses).
 */
package com.ralreno.oncon.activity.friendcircle;

import com.ralreno.core.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class FriendCirclePost {

    public String subtype;
    public String postId;
    public String operator;
    public String optime;
    public String id;
    public String content = "";
    public List<String> images = new ArrayList<String>();

    public void parseContent(String json) {
        try {
            JSONObject o = new JSONObject(json);
            content = o.optString("content");
            JSONArray imgs = o.optJSONArray("images");
            for (int i = 0; imgs != null && i < imgs.length(); i++) {
                images.add(imgs.getString(i));
            }
        } catch (JSONException e) {
            Log.error(e);
        }
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("subtype", subtype).put("postId", postId).put("operator", operator)
                .put("optime", optime).put("content", content).put("images", new JSONArray(images));
    }
}
