/*
 * The ids of the statistics events the app reports through StatAgent.
 */
package com.ralreno.core.util;

public class StatEvents {

    /** An IM login's outcome: its value is the failure reason, or null on success. */
    public static final String IM_LOGIN = "im_login";
}
