/*
 * The data sync's request: fetches the member's data items from the backend; on success the
 * result is their JSONArray.
 */
package unnamed;

import android.content.Context;

import com.ralreno.core.util.Log;

import org.json.JSONObject;

public class ApiCommand extends ServiceBase {

    public ApiCommand(Context context) {
        super(context);
    }

    public ApiResponse fetchData() {
        ApiResponse res = new ApiResponse();
        res.setStatus("1");
        try {
            JSONObject obj = createRequest("1.0", "fetch_data");
            obj.put("account", AccountInfo.getInstance().getAccount());
            ApiResult reply = request("data", "fetch_data", "1.0", obj);
            res.setStatus(reply.getStatus());
            res.setDesc(reply.getMessage());
            if (reply.isSuccess()) {
                res.setData(((JSONObject) reply.getData()).optJSONArray("datas"));
            }
        } catch (Exception e) {
            Log.error(e);
        }
        return res;
    }
}
