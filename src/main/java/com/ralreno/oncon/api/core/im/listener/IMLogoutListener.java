/*
 * The result of a logout.
 */
package com.ralreno.oncon.api.core.im.listener;

public interface IMLogoutListener extends IMLoginoutListener {
}
