/*
 * Asks the backend about the account's logins. queryLoginState: the last login the server knows
 * (data: a QueryLoginStateData). queryLoginDevInfo: reports this device as logged in and gets the
 * device the account was logged in from before it (data: a LoginDevInfo; this device itself when
 * there was none).
 */
package unnamed;

import android.content.Context;

import com.ralreno.core.util.DeviceUtils;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.data.LoginDevInfo;
import com.ralreno.oncon.data.QueryLoginStateData;

import org.json.JSONObject;

public class LoginStateRequest extends ServiceBase {

    public static final String SERVICE_NAME = "login";

    public LoginStateRequest(Context context) {
        super(context);
    }

    public ApiResult queryLoginState() {
        ApiResult res = new ApiResult();
        try {
            final String TYPE = "query_login_state";
            JSONObject obj = createRequest("1.0", TYPE);
            obj.put("username", AccountInfo.getInstance().getUsername());
            res = request(SERVICE_NAME, TYPE, "1.0", obj);
            if (res.isSuccess()) {
                res.setData(QueryLoginStateData.parse((JSONObject) res.getData()));
            }
        } catch (Exception e) {
            Log.error(e);
        }
        return res;
    }

    public ApiResult queryLoginDevInfo() {
        ApiResult res = new ApiResult();
        try {
            final String TYPE = "query_login_dev";
            JSONObject obj = createRequest("1.0", TYPE);
            obj.put("username", AccountInfo.getInstance().getUsername());
            obj.put("devUUID", DeviceUtils.getDeviceUuid());
            obj.put("devGID", "1");
            obj.put("appId", context.getPackageName());
            res = request(SERVICE_NAME, TYPE, "1.0", obj);
            if (res.isSuccess()) {
                res.setData(LoginDevInfo.parse((JSONObject) res.getData()));
            }
        } catch (Exception e) {
            Log.error(e);
        }
        return res;
    }
}
