/*
 * Stand-in for the vivo push SDK: the push service cannot be used.
 */
package com.vivo.push.util;

public class VivoPushException extends Exception {

    public VivoPushException(String message) {
        super(message);
    }
}
