/*
 * A person app: a web app at app_url that the app opens for the member, as the backend describes
 * it and the local store keeps it, with the time it was last fetched (upd_time).
 */
package com.ralreno.oncon.data;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

public class PersonAppData implements Serializable {

    private static final long serialVersionUID = 1L;

    public String app_id;
    public String app_version;
    public String app_name;
    public String app_url;
    public String enter_code;
    public String upd_time;

    public static PersonAppData parse(JSONObject json) {
        PersonAppData app = new PersonAppData();
        app.app_id = json.optString("app_id");
        app.app_name = json.optString("app_name");
        app.app_url = json.optString("app_url");
        app.enter_code = json.optString("enter_code");
        app.upd_time = json.optString("upd_time");
        return app;
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("app_id", app_id).put("app_name", app_name).put("app_url", app_url)
                .put("enter_code", enter_code).put("upd_time", upd_time);
    }
}
