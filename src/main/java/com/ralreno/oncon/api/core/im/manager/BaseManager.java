/*
 * The base of the IM managers: they reach Android through the application's context.
 */
package com.ralreno.oncon.api.core.im.manager;

import android.content.Context;

import com.ralreno.oncon.application.MyApplication;

public class BaseManager {

    protected Context mContext = MyApplication.getInstance();
}
