/*
 * The outcome of a location-platform request: status "1" when it succeeded, else "0", with the
 * platform's message.
 */
package com.ralreno.onloc.net.http;

public class NetInterfaceStatusDataStruct {

    private String status = "0";
    private String message = "";

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
