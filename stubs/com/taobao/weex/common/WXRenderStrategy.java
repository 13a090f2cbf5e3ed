/*
 * Stand-in for the Weex renderer, which no registry serves: how a page is rendered. The stand-in
 * renders every page asynchronously.
 */
package com.taobao.weex.common;

public enum WXRenderStrategy {
    APPEND_ASYNC
}
