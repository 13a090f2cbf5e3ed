/*
 * A conference member: the number it takes part with, and its state in the call.
 */
package com.ralreno.oncon.app.conf;

public class ConferenceMember {

    public String number;
    public String state = "";
}
