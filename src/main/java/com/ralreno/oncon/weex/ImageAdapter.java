/*
 * Loads the images of Weex pages for the engine. The engine the app runs on (the stand-in in
 * stubs/) shows each page as text, so it asks for none.
 */
package com.ralreno.oncon.weex;

import com.taobao.weex.adapter.IWXImgLoaderAdapter;

public class ImageAdapter implements IWXImgLoaderAdapter {
}
