/*
 * Whether the phone has a connected network.
 */
package unnamed;

import android.content.Context;

public class NetworkUtils {

    public static boolean isNetworkConnected(Context context) {
        return NetworkState.networkReady(context);
    }
}
