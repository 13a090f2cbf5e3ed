/*
 * The Weex component that pages use as "YXWeb" (WeexUtil.registerMC registers it). Nothing in the app
 * calls it, and the engine it runs on (the stand-in in stubs/) shows each page as text, so it has
 * no members.
 */
package com.ralreno.oncon.weex.component;

import com.taobao.weex.ui.component.WXComponent;

public class YXWXWeb extends WXComponent {
}
