/*
 * Carries out the location platform's commands: each fetch asks the platform (service "onloc" of
 * the backend) for one kind of data (a location rule, a template, customer checks, attendance
 * rules, products, notices) and keeps what it sends in the "onloc_data" store by kind; the reports
 * send the device's last known location, its status, or its location-platform log.
 */
package com.ralreno.onloc.busi;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;

import com.ralreno.core.util.Log;
import com.ralreno.onloc.net.http.NetInterfaceStatusDataStruct;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import unnamed.AccountInfo;
import unnamed.ApiResult;
import unnamed.NetworkChecker;
import unnamed.ServiceBase;

public class BusiDealService {

    private final Context context;

    public BusiDealService(Context context) {
        this.context = context;
    }

    static ApiResult send(Context context, String type, JSONObject fields) throws JSONException {
        ServiceBase service = new ServiceBase(context);
        JSONObject obj = service.createRequest("1.0", type);
        obj.put("account", AccountInfo.getInstance().getAccount());
        for (java.util.Iterator<String> it = fields.keys(); it.hasNext(); ) {
            String key = it.next();
            obj.put(key, fields.get(key));
        }
        return service.request("onloc", type, "1.0", obj);
    }

    /** Fetches one kind of data and keeps it; status "1" when it came. */
    static NetInterfaceStatusDataStruct fetch(Context context, String type) {
        NetInterfaceStatusDataStruct struct = new NetInterfaceStatusDataStruct();
        try {
            ApiResult res = send(context, type, new JSONObject());
            struct.setMessage(res.getMessage());
            if (res.isSuccess()) {
                context.getSharedPreferences("onloc_data", Context.MODE_PRIVATE).edit()
                        .putString(type, ((JSONObject) res.getData()).optString("data")).apply();
                struct.setStatus("1");
            }
        } catch (JSONException e) {
            Log.error(e);
        }
        return struct;
    }

    private boolean report(String type, JSONObject fields) {
        try {
            return send(context, type, fields).isSuccess();
        } catch (JSONException e) {
            Log.error(e);
            return false;
        }
    }

    public NetInterfaceStatusDataStruct dealLocRule() {
        return fetch(context, "loc_rule_get");
    }

    public NetInterfaceStatusDataStruct dealInfoCollTemplate() {
        return fetch(context, "info_coll_template_get");
    }

    public NetInterfaceStatusDataStruct dealCustomerInfoValidate() {
        return fetch(context, "customer_validate_get");
    }

    public boolean dealCustTemplate() {
        return "1".equals(fetch(context, "cust_template_get").getStatus());
    }

    public boolean dealNewAttendance() {
        return "1".equals(fetch(context, "attendance_rule_get").getStatus());
    }

    public boolean dealproductGroupGet() {
        return "1".equals(fetch(context, "product_group_get").getStatus());
    }

    public boolean dealProductDirectorTemplate() {
        return "1".equals(fetch(context, "product_template_get").getStatus());
    }

    public void dealNoticeGet() {
        fetch(context, "notice_get");
    }

    /** The administrator cancelled location: the rule kept is dropped. */
    public void dealLocCancel() {
        context.getSharedPreferences("onloc_data", Context.MODE_PRIVATE).edit().remove("loc_rule_get").apply();
    }

    /** Reports the last known location of any provider, or that there is none. */
    public void dealLocImmediate() throws JSONException {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : lm.getProviders(false)) {
            try {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            } catch (SecurityException e) {
                Log.warn(e.getMessage());
            }
        }
        JSONObject fields = new JSONObject();
        if (best != null) {
            fields.put("lat", best.getLatitude()).put("lon", best.getLongitude()).put("time", best.getTime());
        }
        report("loc_report", fields);
    }

    /** Sends the location-platform log (files/logs/onloc/onloc.log). */
    public void dealMobileLogPost() throws Exception {
        File log = new File(context.getFilesDir(), "logs/onloc/onloc.log");
        String text = log.isFile() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
        report("mobile_log_post", new JSONObject().put("log", text));
    }

    /** Reports the battery level and the network in use. */
    public void uploadMobileStatus() throws JSONException {
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        String network = new NetworkChecker(context).isWifi() ? "wifi"
                : NetworkChecker.isMobileNetwork(context) ? "mobile" : "none";
        report("mobile_status", new JSONObject().put("battery", level).put("network", network));
    }
}
