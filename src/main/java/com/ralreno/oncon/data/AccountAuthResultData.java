/*
 * The result of a verification: authResult "0" while it has not passed, with authDesc telling why.
 */
package com.ralreno.oncon.data;

public class AccountAuthResultData {

    public String authResult;
    public String authDesc;
}
