package com.ralreno.oncon.app.im.data;

/** One category of messages the message screens filter by: its label, its value, and the text shown when it holds none. */
public class MessageCategory {
    public String label, value, emptyDesc;
}
