/*
 * Where the Weex engine reports the errors of a page's script. The engine the app runs on (the
 * stand-in in stubs/) runs no script, so nothing is reported.
 */
package com.ralreno.oncon.weex.adapter;

import com.taobao.weex.adapter.IWXJSExceptionAdapter;

public class WeexJSExceptionAdapter implements IWXJSExceptionAdapter {
}
