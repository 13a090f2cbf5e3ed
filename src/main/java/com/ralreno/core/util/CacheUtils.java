/*
 * The app's cached files: clearing them drops everything under the cache directory.
 */
package com.ralreno.core.util;

import android.content.Context;

public class CacheUtils {

    public static void clearCache(Context ctx) {
        FileUtils.deleteContents(ctx.getCacheDir());
    }
}
