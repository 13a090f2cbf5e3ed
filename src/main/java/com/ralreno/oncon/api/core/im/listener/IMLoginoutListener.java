/*
 * The result of a login or a logout: success, or an error code with a message.
 */
package com.ralreno.oncon.api.core.im.listener;

public interface IMLoginoutListener {

    enum ERRORCODE {
        HOST_MISSINFO, ACCOUNT_MISSINFO, ERROR
    }

    void onSuccess();

    void onError(ERRORCODE code, String msg);
}
