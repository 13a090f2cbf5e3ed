/*
 * The app's build settings: what the screens show or offer, the version they show, and the address
 * of the app's backend; and the account-abnormal notice waiting to be shown. Fields, not
 * constants: the host and the tests set them.
 */
package com.ralreno.core.util;

import com.ralreno.jiudianqiyeduan.AppBuildInfo;
import com.ralreno.jiudianqiyeduan_skin.SkinBuildInfo;
import com.ralreno.oncon.data.AccountIllegalData;

public class AppConstants {

    public static String logTag = "oncon";

    public static String versionName = AppBuildInfo.VERSION_NAME;
    public static String versionSuffix = SkinBuildInfo.EXTRA_SUFFIX;
    public static boolean showVersionSuffix = false;
    public static boolean showCompanyName = true;
    public static boolean showPrivacyPolicy = true;
    public static boolean showIntro = true;
    public static boolean showBusinessLicense = false;

    public static boolean gestureLockEnabled = true;
    public static boolean modifyPasswordEnabled = true;
    public static boolean unregisterEnabled = true;
    public static boolean loginLogEnabled = true;
    public static boolean loginLogSupported = true;
    /** The login log's page; when empty, the person app loginLogAppId shows it. */
    public static String loginLogUrl = "";
    public static String loginLogAppId = "login_log";

    /** The account-abnormal notice that AccountIllegalActivity shows; null once it is dealt with. */
    public static AccountIllegalData accountIllegalData;

    /** The backend's base address, ending in "/": the host points it at the backend it runs. */
    public static String serverUrl = "";

    /** The Weex pages' log tag, and the app a skin button opened last. */
    public static String weexTag = "weex";
    public static String lastOpenedAppId;
    /** Whether the back key closes a Weex screen; when false it is handed to the page. */
    public static boolean backPressedDefault = false;

    /** The log tag of the location platform's (onloc) broadcasts and commands. */
    public static String onlocLogTag = "onloc";
    /** Speak incoming speakable texts aloud (ImSoundPlayThread). */
    public static boolean soundTextEnabled = true;
    public static boolean messageNoticeEnabled = true;
    public static boolean loginStateCheckDisabled = false;
    public static boolean loginDevCheckDisabled = false;
    public static boolean accountIllegalPromptEnabled = true;
    public static boolean liveEnabled = true;
    public static boolean conferenceEnabled = false;
    /** Whether do-not-disturb and pin settings are fetched from and saved to the server. */
    public static boolean nodisturbSyncEnabled = true;
    public static boolean chatTopSyncEnabled = true;
    /** The message export and search page; "${onconId}"/"{0}" take the chat id, "${type}"/"{1}" its type. */
    public static String defaultMsgExportUrl = "";
    /** A web page's stored text, emptied when the tenant changes. */
    public static String stringWb = "";

    public static boolean isMessageNoticeEnabled() {
        return messageNoticeEnabled;
    }
}
