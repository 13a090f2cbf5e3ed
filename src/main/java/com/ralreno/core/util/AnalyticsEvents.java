/*
 * The names of the events and pages that the screens report to analytics.
 */
package com.ralreno.core.util;

public class AnalyticsEvents {

    public static final String PAGE_ABOUT = "page_about";
    public static final String ABOUT_HELP = "about_help";
    public static final String ABOUT_CHECK_VERSION = "about_check_version";
    public static final String ABOUT_INTRO = "about_intro";
    public static final String ABOUT_AUTO_UPDATE = "about_auto_update";
    public static final String PAGE_ACCOUNT_SAFE = "page_account_safe";
    public static final String GESTURE_LOCK = "gesture_lock";
}
