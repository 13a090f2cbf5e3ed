/*
 * Stand-in for the Weex renderer, which no registry serves: the class a component registered with
 * WXSDKEngine extends. The stand-in shows each page as plain text, so it builds no component.
 */
package com.taobao.weex.ui.component;

public abstract class WXComponent {
}
