/*
 * Stand-in for the OPPO (Heytap) push SDK: the app's notification switch as the push service keeps
 * it (0 never set, 1 on, 2 off).
 */
package com.heytap.msp.push.callback;

public interface IGetAppNotificationCallBackService {

    void onGetAppNotificationSwitch(int responseCode, int appNotificationSwitch);
}
