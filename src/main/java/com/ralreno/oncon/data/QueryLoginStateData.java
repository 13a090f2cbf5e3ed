/*
 * The account's last login as the server knows it: the IM resource, the time
 * ("yyyy-MM-dd HH:mm:ss"), the address and the kind of device; type says what happened.
 */
package com.ralreno.oncon.data;

import org.json.JSONObject;

public class QueryLoginStateData {

    public enum Type {
        login_on_other_terminal, change_pwd_on_other_terminal
    }

    public String res;
    public String loginTime;
    public String ip;
    public String dtype;
    public Type type = Type.login_on_other_terminal;

    public static QueryLoginStateData parse(JSONObject o) {
        QueryLoginStateData d = new QueryLoginStateData();
        d.res = o.optString("res");
        d.loginTime = o.optString("loginTime");
        d.ip = o.optString("ip");
        d.dtype = o.optString("dtype");
        return d;
    }
}
