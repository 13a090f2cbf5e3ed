/*
 * Fetches the pages of the app's Weex screens for the engine, off the main thread: it gets the URL
 * and hands the listener the status code with the page, or "-1" and the error when no answer came.
 */
package com.ralreno.oncon.weex.adapter;

import com.ralreno.core.util.Log;
import com.taobao.weex.adapter.IWXHttpAdapter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class WeexHttpAdapter implements IWXHttpAdapter {

    @Override
    public void sendRequest(final String url, final OnHttpListener listener) {
        new Thread() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    int code = connection.getResponseCode();
                    ByteArrayOutputStream page = new ByteArrayOutputStream();
                    if (code == HttpURLConnection.HTTP_OK) {
                        try (InputStream in = connection.getInputStream()) {
                            byte[] buffer = new byte[4096];
                            for (int n; (n = in.read(buffer)) > 0; ) {
                                page.write(buffer, 0, n);
                            }
                        }
                    }
                    listener.onHttpFinish(String.valueOf(code), page.toByteArray(), connection.getResponseMessage());
                } catch (IOException e) {
                    Log.error(url, e);
                    listener.onHttpFinish("-1", null, e.toString());
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }.start();
    }
}
