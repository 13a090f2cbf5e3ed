/*
 * Stand-in for HMS Core (a phone vendor's device-side service, not rebuilt): a failed HMS call.
 */
package com.huawei.hms.common;

public class ApiException extends Exception {

    public ApiException(String message) {
        super(message);
    }
}
