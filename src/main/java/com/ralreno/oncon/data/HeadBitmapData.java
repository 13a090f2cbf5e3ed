/*
 * Members' head pictures: the backend names each member's picture address; a loaded picture is
 * kept in memory until loaded again. Loading runs on a worker thread and hands the picture (null
 * when there is none) to the callback, when one is given.
 */
package com.ralreno.oncon.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.application.MyApplication;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.ApiResult;
import unnamed.ServiceBase;

public class HeadBitmapData {

    public interface Callback {
        void onLoaded(String memberId, Bitmap bitmap);
    }

    private static final HeadBitmapData instance = new HeadBitmapData();
    private final Map<String, Bitmap> bitmaps = new ConcurrentHashMap<String, Bitmap>();

    public static HeadBitmapData getInstance() {
        return instance;
    }

    /** Loads the picture unless it is already held and force is off. */
    public void loadHeadBitmap(final String memberId, boolean force, final Callback cb) {
        if (!force && bitmaps.containsKey(memberId)) {
            if (cb != null) {
                cb.onLoaded(memberId, bitmaps.get(memberId));
            }
            return;
        }
        new Thread() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    ServiceBase service = new ServiceBase(MyApplication.getInstance());
                    JSONObject obj = service.createRequest("1.0", "query_member_head");
                    obj.put("memberId", memberId);
                    ApiResult res = service.request("member", "query_member_head", "1.0", obj);
                    if (res.isSuccess()) {
                        try (InputStream in = new URL(((JSONObject) res.getData()).getString("url")).openStream()) {
                            bitmap = BitmapFactory.decodeStream(in);
                        }
                        if (bitmap != null) {
                            bitmaps.put(memberId, bitmap);
                        }
                    }
                } catch (Exception e) {
                    Log.error(e);
                }
                if (cb != null) {
                    cb.onLoaded(memberId, bitmap);
                }
            }
        }.start();
    }
}
