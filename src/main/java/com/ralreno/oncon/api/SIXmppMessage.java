/*
 * One IM message as the app keeps it: ids, parties, time, text, what kind of content the text
 * carries, which way it went and how far its delivery got. Messages order by time.
 */
package com.ralreno.oncon.api;

import java.io.Serializable;

public class SIXmppMessage implements Serializable, Comparable<SIXmppMessage> {

    private static final long serialVersionUID = 1L;

    /** The callStatus of a TYPE_179 message that accepts a conference call. */
    public static final String CallStatus_conf_Accept = "conf_accept";

    /** The newMsgFlag of a message already seen. */
    public static final String NewMsgFlag_N = "0";

    public enum ContentType {
        TYPE_TEXT, TYPE_SYSTEM, TYPE_WEBPAGE, TYPE_WEBPAGE2, TYPE_POPUP, TYPE_50_MIDDLE_TIP,
        TYPE_150_MIDDLE_TIP, TYPE_50_WINDOW_TOP_RIGHT, TYPE_150_WINDOW_TOP_RIGHT, TYPE_50_dialogbox,
        TYPE_150_dialogbox, TYPE_176, TYPE_DYN_EXP, TYPE_FILE, TYPE_108, TYPE_MESSAGE_RECORD, TYPE_LOC,
        TYPE_178, TYPE_179, TYPE_180, TYPE_IMAGE, TYPE_AUDIO, TYPE_VIDEO, TYPE_PUBLICACCOUNT_NAMECARD,
        TYPE_IMAGE_TEXT, TYPE_LINK_MSG, TYPE_HTML_TEXT_GENERAL, TYPE_HTML_TEXT_2, TYPE_LIVE_OP_61,
        Type_SecretChat_Tip, Type_206, Type_209, Type_212, Type_213, Type_174, TYPE_PUBLICACCOUNT_SYS_NOTI,
        TYPE_APP_NOTI, TYPE_APP_MSG, TYPE_LIVE_START_AND_END, TYPE_LIVE_OP, TYPE_LIVE_67,
        TYPE_FRIENDCIRCLE_NOTI, TYPE_TEAM, TYPE_ORDER_APP, TYPE_CHANGE_ENTER_CONTACT, TYPE_CHANGE_SKIN,
        TYPE_CHANGE_WEBAPP, TYPE_CHANGE_IMMOREFUNC, TYPE_CONFERENCE, TYPE_CONFMNG, TYPE_REPEAL,
        TYPE_CONF_LIVE, TYPE_CONF_66, TYPE_LOGIN, TYPE_LOGOUT, TYPE_VIDEO_CONF, TYPE_CONF_64, TYPE_70,
        TYPE_71, TYPE_175, TYPE_41, TYPE_SIP_CALL, TYPE_LUCKY_PACKET
    }

    public enum SourceType {
        SEND_MESSAGE, RECEIVE_MESSAGE
    }

    public enum Device {
        DEVICE_ANDROID
    }

    /**
     * Delivery steps; a later step has a higher ordinal, which ChatSession compares.
     */
    public enum SendStatus {
        STATUS_NULL, STATUS_DRAFT, STATUS_ERROR, STATUS_SENT, STATUS_ARRIVED, STATUS_READED
    }

    public String id = "";
    public String from = "";
    public String to = "";
    public long time;
    public String textContent = "";
    public ContentType contentType = ContentType.TYPE_TEXT;
    public SourceType sourceType = SourceType.RECEIVE_MESSAGE;
    public SendStatus status = SendStatus.STATUS_NULL;
    public SIXmppThreadInfo.Type chatType = SIXmppThreadInfo.Type.P2P;
    public Device device = Device.DEVICE_ANDROID;
    /** The text as shown, once decoded. */
    public String deTextContent = "";
    public String nickname = "";
    public String replaceMsgId = "";
    public String newMsgFlag = NewMsgFlag_N;
    public boolean lastOffline;

    public boolean isLastOffline() {
        return lastOffline;
    }

    @Override
    public int compareTo(SIXmppMessage another) {
        return Long.compare(time, another.time);
    }
}
