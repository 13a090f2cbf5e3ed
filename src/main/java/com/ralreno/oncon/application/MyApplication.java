/*
 * The application object: it keeps the one instance for the parts that reach the app through
 * getInstance().
 */
package com.ralreno.oncon.application;

import android.app.Application;

public class MyApplication extends Application {

    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
