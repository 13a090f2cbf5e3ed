/*
 * Stand-in for the vivo push SDK (a phone vendor's device-side service, not rebuilt): the app's
 * receiver of the push service's broadcasts (com.vivo.pushclient.action.RECEIVE). One carries the
 * app's reg id ("reg_id"), or the content behind a tapped notification ("skip_content").
 */
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.model.UPSNotificationMessage;

public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra("reg_id")) {
            onReceiveRegId(context, intent.getStringExtra("reg_id"));
        } else {
            onNotificationMessageClicked(context, new UPSNotificationMessage(intent.getStringExtra("skip_content")));
        }
    }

    public abstract void onNotificationMessageClicked(Context context, UPSNotificationMessage msg);

    public abstract void onReceiveRegId(Context context, String regId);
}
