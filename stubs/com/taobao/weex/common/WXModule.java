/*
 * Stand-in for the Weex renderer, which no registry serves: the class a module registered with
 * WXSDKEngine extends. The stand-in runs no script, so no page calls a module.
 */
package com.taobao.weex.common;

public abstract class WXModule {
}
