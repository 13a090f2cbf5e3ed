/*
 * Where the app keeps its files: the temporary directory ends with a separator, so a name can be
 * appended to it directly.
 */
package com.ralreno.core.util;

import com.ralreno.oncon.application.MyApplication;

import java.io.File;

public class FilePaths {

    public static String getTempPath() {
        return new File(MyApplication.getInstance().getCacheDir(), "temp").getPath() + File.separator;
    }

    /** The directory of the friend-circle post images. */
    public static File getPostImageDir() {
        return new File(MyApplication.getInstance().getFilesDir(), "post");
    }
}
