/*
 * Zips a folder, with the paths of its files relative to the folder.
 */
package com.ralreno.core.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

    /**
     * Zips srcFolder into destZipPath; a path that is not a folder throws before the zip file is
     * made.
     */
    public static void zip(String srcFolder, String destZipPath) throws IOException {
        File src = new File(srcFolder);
        if (!src.isDirectory()) {
            throw new IOException("not a folder: " + srcFolder);
        }
        // Closing the stream writes the zip's central directory, so the zip is complete only once
        // this block ends.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(destZipPath))) {
            add(out, src, "");
        }
    }

    private static void add(ZipOutputStream out, File dir, String prefix) throws IOException {
        File[] files = dir.listFiles();
        // An unreadable directory lists as null and is skipped, leaving its contents out of the
        // zip.
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                // The trailing "/" marks a directory entry, so an empty folder is kept; its files
                // follow under prefix, e.g. "a/b/c.txt".
                out.putNextEntry(new ZipEntry(prefix + f.getName() + "/"));
                out.closeEntry();
                add(out, f, prefix + f.getName() + "/");
            } else {
                out.putNextEntry(new ZipEntry(prefix + f.getName()));
                try (InputStream in = new FileInputStream(f)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
                out.closeEntry();
            }
        }
    }
}
