/*
 * Asks the backend for the newest release of the app for this platform. On success the result's
 * data is that release's version when it is newer than the running one, else null.
 */
package com.ralreno.oncon.update;

import android.content.Context;

import com.ralreno.core.util.Log;

import org.json.JSONObject;

import unnamed.ApiResult;
import unnamed.ServiceBase;

public class UpdateChecker extends ServiceBase {

    public static final String SERVICE_NAME = "update";

    public UpdateChecker(Context context) {
        super(context);
    }

    public ApiResult check(String currentVersion) {
        ApiResult res = new ApiResult();
        try {
            final String TYPE = "query_newest_version";
            JSONObject obj = createRequest("1.0", TYPE);
            obj.put("platform", "android");
            obj.put("appVersion", currentVersion);
            res = request(SERVICE_NAME, TYPE, "1.0", obj);
            JSONObject reply = (JSONObject) res.getData();
            String newest = reply == null ? "" : reply.optString("version");
            res.setData(isNewer(newest, currentVersion) ? newest : null);
        } catch (Exception e) {
            Log.error(e);
        }
        return res;
    }

    /** Compares dotted versions part by part as numbers; a missing or non-numeric part is 0. */
    static boolean isNewer(String version, String current) {
        String[] a = version.split("\\.");
        String[] b = current.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = part(a, i);
            int y = part(b, i);
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }

    private static int part(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
