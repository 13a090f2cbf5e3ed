/*
 * The app's own files: a friend-circle post's images, fetched into the post's directory, and
 * clearing every file the app keeps (on a change of tenant).
 */
package com.ralreno.core.util;

import android.content.Context;

import com.ralreno.oncon.activity.friendcircle.FriendCirclePost;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class FileUtils {

    /** Fetches each image of the post into the post's directory, as 0, 1, ... */
    public static void savePostImages(FriendCirclePost post, String id, Context ctx) {
        File dir = new File(FilePaths.getPostImageDir(), String.valueOf(id));
        for (int i = 0; i < post.images.size(); i++) {
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return;
            }
            try (InputStream in = new URL(post.images.get(i)).openStream();
                 OutputStream out = new FileOutputStream(new File(dir, String.valueOf(i)))) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } catch (Exception e) {
                Log.error("post image " + post.images.get(i), e);
            }
        }
    }

    public static void clearFiles(Context ctx) {
        deleteContents(ctx.getFilesDir());
    }

    static void deleteContents(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                deleteContents(f);
            }
            f.delete();
        }
    }
}
