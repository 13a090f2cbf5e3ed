/*
 * A public account the member subscribes to.
 */
package com.ralreno.oncon.data;

public class PublicAccountData {

    public String id;
    public String name;
}
