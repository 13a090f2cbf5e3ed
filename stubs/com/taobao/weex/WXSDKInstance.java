/*
 * Stand-in for the Weex renderer (com.taobao.weex), which no registry serves and which runs a
 * page's script in a native engine. This one fetches the page that the URL names through the app's
 * http adapter (a file URL it reads itself), shows its text in a plain TextView, and reports to the
 * render listener on the main thread: onViewCreated with that view, then onRenderSuccess; or
 * onException with the status code and message when the page cannot be had; once the instance is
 * destroyed it holds no listener or context and reports nothing. It runs no script, so
 * a global event reaches no page: it is logged (tag WXSDKInstance).
 */
package com.taobao.weex;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.TextView;

import com.taobao.weex.adapter.IWXHttpAdapter;
import com.taobao.weex.common.WXRenderStrategy;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

public class WXSDKInstance {

    private Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private IWXRenderListener listener;

    public WXSDKInstance(Context context) {
        this.context = context;
    }

    public void registerRenderListener(IWXRenderListener listener) {
        this.listener = listener;
    }

    public void renderByUrl(String pageName, String url, Map<String, Object> options, String jsonInitData,
            WXRenderStrategy flag) {
        IWXHttpAdapter.OnHttpListener done = (statusCode, data, errorMsg) -> handler.post(() -> show(statusCode, data, errorMsg));
        if (url != null && url.toLowerCase().startsWith("file")) {
            try {
                done.onHttpFinish("200", Files.readAllBytes(Paths.get(Uri.parse(url).getPath())), null);
            } catch (IOException e) {
                done.onHttpFinish("-1", null, e.toString());
            }
        } else if (WXSDKEngine.config == null || WXSDKEngine.config.httpAdapter == null) {
            done.onHttpFinish("-1", null, "the engine is not initialized");
        } else {
            WXSDKEngine.config.httpAdapter.sendRequest(url, done);
        }
    }

    private void show(String statusCode, byte[] data, String errorMsg) {
        if (listener == null) {
            return;
        }
        if (!"200".equals(statusCode) || data == null) {
            listener.onException(this, statusCode, errorMsg);
            return;
        }
        TextView view = new TextView(context);
        view.setText(new String(data, StandardCharsets.UTF_8));
        listener.onViewCreated(this, view);
        listener.onRenderSuccess(this, view.getWidth(), view.getHeight());
    }

    public void onActivityDestroy() {
        listener = null;
        context = null;
    }

    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        Log.i("WXSDKInstance", "global event " + eventName + " " + params);
    }
}
