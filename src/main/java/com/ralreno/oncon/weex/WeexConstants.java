/*
 * Settings of the app's Weex pages.
 */
package com.ralreno.oncon.weex;

public class WeexConstants {

    /** The build's version type: 3 and 4 keep the page shown offline and when it fails to load. */
    public static int MYYULE_VER_TYPE = 0;
}
