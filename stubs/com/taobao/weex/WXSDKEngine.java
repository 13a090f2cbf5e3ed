/*
 * Stand-in for the Weex renderer, which no registry serves: the engine keeps the app's config and
 * options and the module and component classes registered by name, and logs each registration
 * (tag WXSDKEngine). It runs no script, so no page ever calls a module.
 */
package com.taobao.weex;

import android.app.Application;
import android.util.Log;

import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.component.WXComponent;

import java.util.HashMap;
import java.util.Map;

public class WXSDKEngine {

    static InitConfig config;
    static final Map<String, String> options = new HashMap<>();
    static final Map<String, Class<?>> modules = new HashMap<>();
    static final Map<String, Class<?>> components = new HashMap<>();

    public static void initialize(Application application, InitConfig initConfig) {
        config = initConfig;
    }

    public static void addCustomOptions(String key, String value) {
        options.put(key, value);
    }

    public static boolean registerModule(String name, Class<? extends WXModule> moduleClass) {
        modules.put(name, moduleClass);
        Log.i("WXSDKEngine", "module " + name + ": " + moduleClass.getName());
        return true;
    }

    public static boolean registerComponent(String type, Class<? extends WXComponent> componentClass) {
        components.put(type, componentClass);
        Log.i("WXSDKEngine", "component " + type + ": " + componentClass.getName());
        return true;
    }
}
