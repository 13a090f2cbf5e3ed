/*
 * Third-party (phone vendor) push beside the IM connection. The connection hands it the user at
 * each connect; the network receiver asks it to register the push token again when the network
 * comes back. Which vendor's push runs comes with the vendor push parts.
 */
package com.ralreno.oncon.api.core.im.core;

import android.content.Context;

import com.ralreno.core.util.Log;

public class ThirdIMCore {

    private static String username;

    public static void init(Context context, String username) {
        ThirdIMCore.username = username;
    }

    public static void registerToken(Context context) {
        Log.d("ThirdIMCore.registerToken " + username + ": no vendor push on this device");
    }
}
