/*
 * Stand-in for the analytics SDK's log modules: the part of the app whose logs are uploaded.
 */
package com.ralreno.analytics;

public enum LogModule {
    ONLOC
}
