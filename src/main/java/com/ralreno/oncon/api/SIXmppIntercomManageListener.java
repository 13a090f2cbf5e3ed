package com.ralreno.oncon.api;

import java.util.List;

/** Told of the intercom (push-to-talk) sessions of the chats. */
public interface SIXmppIntercomManageListener {
    void updIntercomMems(SIXmppThreadInfo threadInfo);

    void newIntercom(SIXmppThreadInfo threadInfo, SIXmppMessage msg);

    void initIntercom(List<SIXmppThreadInfo> threadInfos);

    void destoryIntercom(SIXmppThreadInfo threadInfo);
}
