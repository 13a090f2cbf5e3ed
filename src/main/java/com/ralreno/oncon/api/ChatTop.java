/*
 * A pin setting: the chat relChatId is kept at the top of the chat list while top is set.
 */
package com.ralreno.oncon.api;

public class ChatTop {

    public String relChatId = "";
    public boolean top = true;

    public boolean isTop() {
        return top;
    }
}
