/*
 * Where the user verifies their identity: the page's address and the id of this verification.
 */
package com.ralreno.oncon.data;

public class AccountAuthAddressData {

    public String url;
    public String bizId;
}
