/*
 * Stand-in for the Weex renderer, which no registry serves: the adapter images are loaded through.
 * The stand-in shows each page as plain text and runs no script, so it calls none of it.
 */
package com.taobao.weex.adapter;

public interface IWXImgLoaderAdapter {
}
