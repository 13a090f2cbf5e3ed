/*
 * Stand-in for the Xiaomi push SDK (a phone vendor's device-side service, not rebuilt): a message
 * from the push service, with what it was sent to (a topic, an alias or a user account) and whether
 * it was shown as a notification.
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    public String content;
    public String topic;
    public String alias;
    public String userAccount;
    public boolean notified;

    public String getContent() {
        return content;
    }

    public String getTopic() {
        return topic;
    }

    public String getAlias() {
        return alias;
    }

    public String getUserAccount() {
        return userAccount;
    }
}
