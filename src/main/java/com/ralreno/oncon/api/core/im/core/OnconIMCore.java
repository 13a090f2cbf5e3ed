/*
 * The IM core as the app's other parts ask after it: it is initialised once the connection
 * manager exists.
 */
package com.ralreno.oncon.api.core.im.core;

import com.ralreno.oncon.api.core.im.manager.ConnectionManager;

public class OnconIMCore {

    private static final OnconIMCore instance = new OnconIMCore();

    public static OnconIMCore getInstance() {
        return instance;
    }

    public boolean hasInit() {
        return ConnectionManager.hasInit();
    }
}
