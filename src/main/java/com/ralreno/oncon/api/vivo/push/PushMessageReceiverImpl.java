/*
 * Receives vivo push SDK events. A tapped notification hands its skip content to
 * ThirdIMCore.pushClicked, and a delivered registration id is ignored here.
 */
package com.ralreno.oncon.api.vivo.push;

import android.content.Context;

import com.ralreno.oncon.api.core.im.core.ThirdIMCore;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

public class PushMessageReceiverImpl extends OpenClientPushMessageReceiver {

    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage msg) {
        ThirdIMCore.pushClicked(msg.getSkipContent());
    }

    @Override
    public void onReceiveRegId(Context context, String regId) {
    }
}
