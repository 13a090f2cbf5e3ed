/*
 * Stand-in for the Weex renderer, which no registry serves: makes a page's web socket. The stand-in
 * runs no script, so it asks for none.
 */
package com.taobao.weex.appfram.websocket;

public interface IWebSocketAdapterFactory {

    IWebSocketAdapter createWebSocketAdapter();
}
