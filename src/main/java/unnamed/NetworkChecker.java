/*
 * Which network the device is on: Wi-Fi or mobile data.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChecker {

    private final Context context;

    public NetworkChecker(Context context) {
        this.context = context;
    }

    public boolean isWifi() {
        return isType(context, ConnectivityManager.TYPE_WIFI);
    }

    /**
     * Static, unlike isWifi, so a caller without an instance can ask; both go through isType.
     */
    public static boolean isMobileNetwork(Context context) {
        return isType(context, ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * True only for a connected, active network of the given type, so isWifi is false when the
     * traffic goes over mobile data. A missing connectivity service or no active network also
     * gives false.
     */
    private static boolean isType(Context context, int type) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == type;
    }
}
