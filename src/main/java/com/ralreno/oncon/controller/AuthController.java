/*
 * The account's requests to the backend: unregistering, and identity verification: the address of
 * a verification page for a name and ID number, then the result of that verification.
 */
package com.ralreno.oncon.controller;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.data.AccountAuthAddressData;
import com.ralreno.oncon.data.AccountAuthResultData;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiResult;
import unnamed.ResultCallback;
import unnamed.ServiceBase;

public class AuthController extends ServiceBase {

    public static final String SERVICE_NAME = "auth";

    private final Activity activity;

    public AuthController(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public void toastToMessageInUIThread(final String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** Sends the request type with the fields given as name, value, ...; its reply is the data. */
    private ApiResult send(String type, String... fields) {
        ApiResult res = new ApiResult();
        try {
            JSONObject obj = createRequest("1.0", type);
            for (int i = 0; i < fields.length; i += 2) {
                obj.put(fields[i], fields[i + 1]);
            }
            res = request(SERVICE_NAME, type, "1.0", obj);
        } catch (JSONException e) {
            Log.error(e);
        }
        return res;
    }

    /** Asks the backend, off the main thread, to unregister the account; a toast tells how it went. */
    public void unregister(final String account, final String mobile) {
        new Thread() {
            @Override
            public void run() {
                ApiResult res = send("unregister", "account", account, "mobile", mobile);
                if (res.isSuccess()) {
                    toastToMessageInUIThread(activity.getString(R.string.unregister_done));
                } else {
                    toastToMessageInUIThread(TextUtils.isEmpty(res.getMessage()) ? activity.getString(R.string.fail) : res.getMessage());
                }
            }
        }.start();
    }

    /** Asks off the main thread; cb gets, on the main thread, an AccountAuthAddressData as the result on success. */
    public void queryAuthAddress(final String name, final String idNo, final ResultCallback cb) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                final ApiResult res = send("query_auth_address", "name", name, "idNo", idNo);
                if (res.isSuccess()) {
                    JSONObject reply = (JSONObject) res.getData();
                    AccountAuthAddressData address = new AccountAuthAddressData();
                    address.url = reply.optString("url");
                    address.bizId = reply.optString("bizId");
                    res.setData(address);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        cb.onResult(res);
                    }
                });
            }
        }.start();
    }

    /** Asks on the calling thread; cb gets an AccountAuthResultData as the result on success. */
    public void queryAuthResult(String bizId, ResultCallback cb) {
        ApiResult res = send("query_auth_result", "bizId", bizId);
        if (res.isSuccess()) {
            JSONObject reply = (JSONObject) res.getData();
            AccountAuthResultData result = new AccountAuthResultData();
            result.authResult = reply.optString("authResult");
            result.authDesc = reply.optString("authDesc");
            res.setData(result);
        }
        cb.onResult(res);
    }
}
