/*
 * Stand-in for the OPPO (Heytap) push SDK (a phone vendor's device-side service, not rebuilt): the
 * results of registering and of the push settings.
 */
package com.heytap.msp.push.callback;

public interface ICallBackResultService {

    void onRegister(int responseCode, String registerID);

    void onUnRegister(int responseCode);

    void onGetPushStatus(int responseCode, int status);

    void onGetNotificationStatus(int responseCode, int status);

    void onError(int responseCode, String message);

    void onSetPushTime(int responseCode, String pushTime);
}
