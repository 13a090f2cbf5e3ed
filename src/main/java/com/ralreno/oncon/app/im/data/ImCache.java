package com.ralreno.oncon.app.im.data;

import java.util.concurrent.ConcurrentHashMap;

/** Values the IM screens keep for the session, dropped at logout. */
public class ImCache extends ConcurrentHashMap<String, Object> {

    private static final ImCache instance = new ImCache();

    public static ImCache getInstance() {
        return instance;
    }
}
