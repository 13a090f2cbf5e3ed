/*
 * The phone's network and call state, as the IM connection asks for it.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

public class NetworkState {

    private final Context context;

    public NetworkState(Context context) {
        this.context = context;
    }

    public static boolean networkReady(Context context) {
        return new NetworkState(context).isNetworkAvailable();
    }

    /**
     * Looks only at the active network, whatever its type; NetworkChecker tells which type it is.
     */
    public boolean isNetworkAvailable() {
        NetworkInfo info = connectivity().getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Reads the mobile network's own state, whether or not it is the active network.
     */
    public boolean mobileOn() {
        NetworkInfo info = connectivity().getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return info != null && info.isConnected();
    }

    /**
     * Tells whether the Wi-Fi radio is switched on, not whether it is connected. The service is
     * taken from the application context.
     */
    public boolean wifiOn() {
        return ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).isWifiEnabled();
    }

    /**
     * True only when no call is ringing or in progress.
     */
    public boolean phoneIdle() {
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getCallState()
                == TelephonyManager.CALL_STATE_IDLE;
    }

    private ConnectivityManager connectivity() {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
