/*
 * Stand-in for the Weex renderer, which no registry serves: the adapter the engine fetches pages
 * through. sendRequest fetches the url and tells the listener, on any thread, how it ended: the
 * HTTP status code ("200" for a page; another code, or "-1" when no answer came), the page, and an
 * error message.
 */
package com.taobao.weex.adapter;

public interface IWXHttpAdapter {

    void sendRequest(String url, OnHttpListener listener);

    interface OnHttpListener {
        void onHttpFinish(String statusCode, byte[] data, String errorMsg);
    }
}
