/*
 * Fetches the signed-in member's profile from the backend and keeps it in the app's settings
 * (mobile, enterprise code, employee id, name). Unless forced it sends the version it holds, and
 * the backend sends the profile only when it changed. A failure is logged, and unless quiet also
 * shown to the user.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.application.AppSettings;
import com.ralreno.oncon.application.MessageHelper;
import com.ralreno.oncon.application.MyApplication;

import org.json.JSONObject;

public class UserSync {

    private static final UserSync instance = new UserSync();

    public static UserSync getInstance() {
        return instance;
    }

    public synchronized boolean syncUser(boolean force, boolean quiet) {
        MyApplication app = MyApplication.getInstance();
        SharedPreferences prefs = app.getSharedPreferences(AppSettings.NAME, Context.MODE_PRIVATE);
        ServiceBase service = new ServiceBase(app);
        ApiResult res = new ApiResult();
        try {
            JSONObject obj = service.createRequest("1.0", "sync_user");
            obj.put("account", AccountInfo.getInstance().getAccount());
            obj.put("userVersion", force ? "" : prefs.getString("user_version", ""));
            res = service.request("user", "sync_user", "1.0", obj);
            JSONObject user = res.isSuccess() ? ((JSONObject) res.getData()).optJSONObject("user") : null;
            if (user != null) {
                prefs.edit().putString("user_version", user.optString("version"))
                        .putString("mobile", user.optString("mobile"))
                        .putString("enter_code", user.optString("enter_code"))
                        .putString("emp_id", user.optString("emp_id"))
                        .putString("name", user.optString("name")).apply();
            }
        } catch (Exception e) {
            Log.error(e);
        }
        if (!res.isSuccess()) {
            Log.info("UserSync", "sync_user failed: " + res.getMessage());
            if (!quiet) {
                MessageHelper.showToastText(String.valueOf(res.getMessage()));
            }
        }
        return res.isSuccess();
    }
}
