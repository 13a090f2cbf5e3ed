/*
 * Stand-in for the analytics SDK's log-upload callback: the status (0 when uploaded) and the log
 * files it took.
 */
package com.ralreno.analytics;

import java.util.List;

public interface UploadCallback {
    void afterUpload(int status, List<String> list);
}
