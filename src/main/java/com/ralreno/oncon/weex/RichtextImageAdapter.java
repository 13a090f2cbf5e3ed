/*
 * Loads the drawables of Weex rich text for the engine. The engine the app runs on (the stand-in
 * in stubs/) shows each page as text, so it asks for none.
 */
package com.ralreno.oncon.weex;

import android.content.Context;

import com.taobao.weex.adapter.IDrawableLoader;

public class RichtextImageAdapter implements IDrawableLoader {

    public RichtextImageAdapter(Context context) {
    }
}
