/*
 * Stand-in for the vivo push SDK: a notification the user tapped, with the content the app put
 * behind it.
 */
package com.vivo.push.model;

public class UPSNotificationMessage {

    private final String skipContent;

    public UPSNotificationMessage(String skipContent) {
        this.skipContent = skipContent;
    }

    public String getSkipContent() {
        return skipContent;
    }
}
