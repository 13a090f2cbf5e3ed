/*
 * The result of a login.
 */
package com.ralreno.oncon.api.core.im.listener;

public interface IMLoginListener extends IMLoginoutListener {
}
