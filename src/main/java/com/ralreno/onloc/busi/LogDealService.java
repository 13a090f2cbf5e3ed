/*
 * The location platform's log requests: getLogFetchRecord fetches which logs the platform asks
 * for and keeps it (kind "log_fetch_record_get").
 */
package com.ralreno.onloc.busi;

import android.content.Context;

public class LogDealService {

    private final Context context;

    public LogDealService(Context context) {
        this.context = context;
    }

    public void getLogFetchRecord() {
        BusiDealService.fetch(context, "log_fetch_record_get");
    }
}
