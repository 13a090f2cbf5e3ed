/*
 * Turns an SIXmppMessage into a display content object chosen by its contentType, then binds the
 * message into it. Each call builds a new MessageContent subclass instance; nothing is cached or
 * shared. A null message or a content type with no case yields null. Otherwise the instance
 * receives bind(msg) before return, so callers always get a populated object or null.
 */
package unnamed;

import com.ralreno.oncon.api.SIXmppMessage;

public class MessageViewFactory {
    public static MessageContent create(SIXmppMessage msg) {
        MessageContent result = null;
        if (msg == null) {
            return null;
        }
        // The case labels are unqualified constants, so contentType is an enum. A null contentType
        // makes this switch throw NullPointerException rather than reach default.
        switch (msg.contentType) {
            // 网页
            case TYPE_WEBPAGE:
                result = new WebpageContent();
                break;
            // 文本
            case TYPE_WEBPAGE2:
                result = new SoundTextContent();
                break;
            // 通知
            case TYPE_POPUP:
                result = new PopupContent();
                break;
            // The 50 and 150 variants share one content class here, as they do for the
            // window-top-right and dialog-box cases below.
            case TYPE_50_MIDDLE_TIP:
            case TYPE_150_MIDDLE_TIP:
                result = new MiddleTipContent();
                break;
            case TYPE_50_WINDOW_TOP_RIGHT:
            case TYPE_150_WINDOW_TOP_RIGHT:
                result = new WindowTopRightContent();
                break;
            case TYPE_50_dialogbox:
            case TYPE_150_dialogbox:
                result = new DialogBoxContent();
                break;
            case TYPE_176:
                result = new Content176();
                break;
            case TYPE_DYN_EXP:
                result = new DynamicExpressionContent();
                break;
            case TYPE_FILE:
                result = new FileContent();
                break;
            // The numbered types 108, 176, 178 and 180 map to classes of the same number, while
            // 179 maps to ConfAcceptContent.
            case TYPE_108:
                result = new Content108();
                break;
            case TYPE_MESSAGE_RECORD:
                result = new MessageRecordContent();
                break;
            case TYPE_LOC:
                result = new LocationContent();
                break;
            case TYPE_178:
                result = new Content178();
                break;
            case TYPE_179:
                result = new ConfAcceptContent();
                break;
            case TYPE_180:
                result = new Content180();
                break;
            case TYPE_IMAGE:
                result = new ImageContent();
                break;
            case TYPE_AUDIO:
                result = new AudioContent();
                break;
            case TYPE_VIDEO:
                result = new VideoContent();
                break;
            case TYPE_PUBLICACCOUNT_NAMECARD:
                result = new PublicAccountNameCardContent();
                break;
            case TYPE_IMAGE_TEXT:
                result = new ImageTextContent();
                break;
            case TYPE_LINK_MSG:
                result = new LinkMessageContent();
                break;
            case TYPE_HTML_TEXT_GENERAL:
                result = new HtmlTextContent();
                break;
            case TYPE_HTML_TEXT_2:
                result = new HtmlText2Content();
                break;
            case TYPE_LIVE_OP_61:
                result = new LiveOpContent();
                break;
            case Type_SecretChat_Tip:
                result = new SecretChatTipContent();
                break;
            // Type_206 produces a MessageTemplate, which must also be a MessageContent since it is
            // assigned to result.
            case Type_206:
                result = new MessageTemplate();
                break;

            case Type_209:
                result = new Content209();
                break;
            case Type_212:
                result = new Content212();
                break;

            // Type_213 maps to ContentWithCount, whose name carries no number.
            case Type_213:
                result = new ContentWithCount();
                break;

            // Type_174 yields AccountIllegalContent. Any enum value not listed, including any
            // added to the enum later, reaches default.
            case Type_174:
                result = new AccountIllegalContent();
                break;
            // An unlisted type leaves result null, so null is returned exactly as for a null
            // message. Callers cannot tell the two cases apart.
            default:
                break;
        }
        // bind runs once, after the switch, so every branch shares the same binding step instead
        // of repeating it.
        if (result != null) {
            result.bind(msg);
        }
        return result;
    }
}
