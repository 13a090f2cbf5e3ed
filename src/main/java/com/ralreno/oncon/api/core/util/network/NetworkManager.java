/*
 * Reacts to phone-state and connectivity broadcasts by waking the IM connection's heartbeat, so a
 * dropped or restored link is noticed early. Broadcasts are ignored until the IM core is
 * initialized and a username is set. On reconnect the push token is also registered again, and on
 * loss the connection manager is told of a status change.
 */
package com.ralreno.oncon.api.core.util.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.api.core.im.core.OnconIMCore;
import com.ralreno.oncon.api.core.im.core.ThirdIMCore;
import com.ralreno.oncon.api.core.im.manager.ConnectionManager;

import unnamed.NetworkUtils;

public class NetworkManager extends BroadcastReceiver {
    public final static String TAG = NetworkManager.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both guards return before touching the connection, so broadcasts that arrive before
        // login do nothing, and even the final action log is skipped.
        if (!OnconIMCore.getInstance().hasInit()) {
            return;
        }

        if(TextUtils.isEmpty(ConnectionManager.getInstance().getUsername())){
            return;
        }

        if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
            Log.d("IMNetworkManager the phone state change........."+intent.getStringExtra(TelephonyManager.EXTRA_STATE));
            ConnectionManager.getInstance().wakeupHeartBeat();
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())
                || WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())
                || WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            // Whichever of the three actions fired, the outcome depends on
            // NetworkUtils.isNetworkConnected and not on extras carried by the intent.
            if (NetworkUtils.isNetworkConnected(context)) {
                Log.d("IMNetworkManager the network is turn on.........");
                ConnectionManager.getInstance().wakeupHeartBeat();
                ThirdIMCore.registerToken(context);
            } else {
                Log.d("IMNetworkManager the network is cut off.........");
                ConnectionManager.getInstance().wakeupHeartBeat();
                ConnectionManager.getInstance().notifyStatusChanged(1);
            }
        }
        Log.d("IMNetworkManager action:" + intent.getAction());
    }
}
