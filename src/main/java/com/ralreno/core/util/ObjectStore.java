/*
 * Objects the app caches in its files, each serialized in the file named by its key.
 */
package com.ralreno.core.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

public class ObjectStore {

    /** The object cached under key, or null when there is none. */
    public static Object readObject(String key, Context context) throws IOException, ClassNotFoundException {
        File file = new File(context.getFilesDir(), key);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        }
    }
}
