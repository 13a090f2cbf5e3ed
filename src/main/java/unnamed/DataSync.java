/*
 * The member's configuration data from the backend, by kind (order apps, enterprise contacts, skin,
 * web apps, IM functions, team data, settings), kept in the "data_sync" settings: each kind's version and
 * data. A sync sends the versions held and keeps what the backend sends back, only the kinds that
 * changed. syncAll syncs every kind.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.application.MyApplication;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

public class DataSync {

    public static final String[] KINDS = {"order_app", "person_app_center", "enter_contacts", "skin", "web_app",
            "im_more_func", "team", "team_info", "team_list", "team_sessions", "team_apps", "settings"};

    public static void syncAll() {
        sync(KINDS);
    }

    private static SharedPreferences prefs() {
        return MyApplication.getInstance().getSharedPreferences("data_sync", Context.MODE_PRIVATE);
    }

    /** Whether the kind was ever synced. */
    public static boolean hasData(String kind) {
        return prefs().contains(kind + ".data");
    }

    /** The kind's data as last synced, or null. */
    public static String getData(String kind) {
        return prefs().getString(kind + ".data", null);
    }

    public static synchronized boolean sync(String... kinds) {
        ServiceBase service = new ServiceBase(MyApplication.getInstance());
        try {
            JSONObject obj = service.createRequest("1.0", "sync_data");
            obj.put("account", AccountInfo.getInstance().getAccount());
            JSONObject versions = new JSONObject();
            for (String kind : kinds) {
                versions.put(kind, prefs().getString(kind + ".version", ""));
            }
            obj.put("kinds", new JSONArray(kinds));
            obj.put("versions", versions);
            ApiResult res = service.request("data", "sync_data", "1.0", obj);
            if (!res.isSuccess()) {
                Log.info("DataSync", "sync_data failed: " + res.getMessage());
                return false;
            }
            JSONObject datas = ((JSONObject) res.getData()).optJSONObject("datas");
            SharedPreferences.Editor editor = prefs().edit();
            for (Iterator<String> it = datas == null ? null : datas.keys(); it != null && it.hasNext(); ) {
                String kind = it.next();
                JSONObject item = datas.getJSONObject(kind);
                editor.putString(kind + ".version", item.optString("version"))
                        .putString(kind + ".data", item.optString("data"));
            }
            editor.apply();
            return true;
        } catch (Exception e) {
            Log.error(e);
            return false;
        }
    }
}
