/*
 * File path helpers.
 */
package com.ralreno.core.util;

import java.io.File;

public class FileUtil {

    /** Creates the directory and its parents; true when it exists afterwards. */
    public static boolean makeDirs(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    /** The last element of the path: "logs" for ".../logs" or ".../logs/". */
    public static String getFileName(String path) {
        return new File(path).getName();
    }
}
