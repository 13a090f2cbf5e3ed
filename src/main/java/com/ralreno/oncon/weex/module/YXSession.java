/*
 * The Weex module that pages reach as "YXSession" (WeexUtil.registerMC registers it). Nothing in the app
 * calls it, and the engine it runs on (the stand-in in stubs/) runs no script, so it has no methods.
 */
package com.ralreno.oncon.weex.module;

import com.taobao.weex.common.WXModule;

public class YXSession extends WXModule {
}
