/*
 * The device the account last logged in from, as the server recorded it.
 */
package com.ralreno.oncon.data;

import org.json.JSONObject;

public class LoginDevInfo {

    public String username;
    public String res;
    public String devUUID;
    public String devGID;
    public String appId;
    public String optime;

    public static LoginDevInfo parse(JSONObject o) {
        LoginDevInfo d = new LoginDevInfo();
        d.username = o.optString("username");
        d.res = o.optString("res");
        d.devUUID = o.optString("devUUID");
        d.devGID = o.optString("devGID");
        d.appId = o.optString("appId");
        d.optime = o.optString("optime");
        return d;
    }
}
