/*
 * Stand-in for the OPPO (Heytap) push SDK: the result of turning the app's notifications on.
 */
package com.heytap.msp.push.callback;

public interface ISetAppNotificationCallBackService {

    void onSetAppNotificationSwitch(int responseCode);
}
