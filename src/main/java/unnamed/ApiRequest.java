/*
 * The app centre's rating and comment requests for one app. Each runs synchronously (callers use
 * worker threads) and never throws: on failure the response's status is not "0". On success the
 * data is a RatingSummary (getRating), an ArrayList<CommentData> of the page, newest first
 * (getComments), or the reply itself (addComment).
 */
package unnamed;

import android.content.Context;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.data.CommentData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class ApiRequest extends ServiceBase {

    public static final String SERVICE_NAME = "appcenter";

    public ApiRequest(Context context) {
        super(context);
    }

    /**
     * Overloads ServiceBase's two-argument createRequest and adds the account and appId that all
     * three requests send.
     */
    private JSONObject createRequest(String type, String account, String appId) throws JSONException {
        JSONObject obj = createRequest("1.0", type);
        obj.put("account", account);
        obj.put("appId", appId);
        return obj;
    }

    /**
     * Copies status, desc and the raw reply data. Callers replace the data with a parsed form only
     * when the status is "0".
     */
    private ApiResponse send(String type, JSONObject obj) {
        ApiResult reply = request(SERVICE_NAME, type, "1.0", obj);
        ApiResponse res = new ApiResponse();
        res.setStatus(reply.getStatus());
        res.setDesc(reply.getMessage());
        res.setData(reply.getData());
        return res;
    }

    public ApiResponse getRating(String account, String appId) {
        // Starts with status "1", so an exception before send still reports failure.
        ApiResponse res = new ApiResponse();
        try {
            res = send("get_app_rating", createRequest("get_app_rating", account, appId));
            if (res.isSuccess()) {
                // On success the raw reply object is replaced by the parsed summary.
                res.setData(RatingSummary.parse((JSONObject) res.getData()));
            }
        } catch (Exception e) {
            Log.error(e);
        }
        return res;
    }

    public ApiResponse getComments(String account, String appId, String appVersion, int page, int pageSize) {
        ApiResponse res = new ApiResponse();
        try {
            JSONObject obj = createRequest("get_app_comments", account, appId);
            obj.put("appVersion", appVersion);
            obj.put("page", page);
            obj.put("pageSize", pageSize);
            res = send("get_app_comments", obj);
            if (res.isSuccess()) {
                JSONArray array = ((JSONObject) res.getData()).optJSONArray("datas");
                ArrayList<CommentData> list = new ArrayList<CommentData>();
                // A reply without "datas" still succeeds, with an empty list.
                for (int i = 0; array != null && i < array.length(); i++) {
                    list.add(CommentData.parse(array.getJSONObject(i)));
                }
                res.setData(list);
            }
        } catch (Exception e) {
            Log.error(e);
        }
        return res;
    }

    public ApiResponse addComment(String account, String appId, String appVersion, String content, int score, int anonymous) {
        ApiResponse res = new ApiResponse();
        try {
            JSONObject obj = createRequest("add_app_comment", account, appId);
            // The mobile comes from UserSession, not from the account argument.
            obj.put("mobile", UserSession.getInstance().getMobile());
            obj.put("appVersion", appVersion);
            obj.put("content", content);
            // CommentAdapter reads these fields back: grade becomes the star rating, and
            // isanonymous "1" shows the anonymous label instead of the mobile.
            obj.put("grade", score);
            obj.put("isanonymous", anonymous);
            // On success the data is the raw reply, with nothing parsed.
            res = send("add_app_comment", obj);
        } catch (Exception e) {
            Log.error(e);
        }
        return res;
    }
}
