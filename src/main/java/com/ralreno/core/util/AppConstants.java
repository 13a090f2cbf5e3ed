/*
 * The app's build settings: what the screens show or offer, the version they show, and the address
 * of the app's backend. Fields, not constants: the host and the tests set them.
 */
package com.ralreno.core.util;

import com.ralreno.jiudianqiyeduan.AppBuildInfo;
import com.ralreno.jiudianqiyeduan_skin.SkinBuildInfo;

public class AppConstants {

    public static String logTag = "oncon";

    public static String versionName = AppBuildInfo.VERSION_NAME;
    public static String versionSuffix = SkinBuildInfo.EXTRA_SUFFIX;
    public static boolean showVersionSuffix = false;
    public static boolean showCompanyName = true;
    public static boolean showPrivacyPolicy = true;
    public static boolean showIntro = true;
    public static boolean showBusinessLicense = false;

    /** The backend's base address, ending in "/": the host points it at the backend it runs. */
    public static String serverUrl = "";
}
