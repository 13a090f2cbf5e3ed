/*
 * Stand-in for the vivo push SDK (a phone vendor's device-side service, not rebuilt): the result of
 * turning push on or off, 0 for success.
 */
package com.vivo.push;

public interface IPushActionListener {

    void onStateChanged(int state);
}
