/*
 * Stand-in for the Weex renderer, which no registry serves: a page's web socket. The stand-in runs
 * no script, so no page opens one.
 */
package com.taobao.weex.appfram.websocket;

public interface IWebSocketAdapter {
}
