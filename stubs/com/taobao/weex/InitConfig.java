/*
 * Stand-in for the Weex renderer, which no registry serves: the adapters the app hands the engine.
 * The stand-in fetches pages through the http adapter and keeps only that one: it draws no images,
 * runs no script and opens no web socket.
 */
package com.taobao.weex;

import com.taobao.weex.adapter.IDrawableLoader;
import com.taobao.weex.adapter.IWXHttpAdapter;
import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.adapter.IWXJSExceptionAdapter;
import com.taobao.weex.appfram.websocket.IWebSocketAdapterFactory;

public class InitConfig {

    IWXHttpAdapter httpAdapter;

    public static class Builder {

        private final InitConfig config = new InitConfig();

        public Builder setImgAdapter(IWXImgLoaderAdapter adapter) {
            return this;
        }

        public Builder setDrawableLoader(IDrawableLoader loader) {
            return this;
        }

        public Builder setHttpAdapter(IWXHttpAdapter adapter) {
            config.httpAdapter = adapter;
            return this;
        }

        public Builder setJSExceptionAdapter(IWXJSExceptionAdapter adapter) {
            return this;
        }

        public Builder setWebSocketAdapterFactory(IWebSocketAdapterFactory factory) {
            return this;
        }

        public InitConfig build() {
            return config;
        }
    }
}
