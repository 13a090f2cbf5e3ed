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
                WebpageContent webpageContent = new WebpageContent();
                result = webpageContent;
                break;
            // 文本
            case TYPE_WEBPAGE2:
                SoundTextContent soundTextContent = new SoundTextContent();
                result = soundTextContent;
                break;
            // 通知
            case TYPE_POPUP:
                PopupContent popupContent = new PopupContent();
                result = popupContent;
                break;
            // The 50 and 150 variants share one content class here, as they do for the
            // window-top-right and dialog-box cases below.
            case TYPE_50_MIDDLE_TIP:
            case TYPE_150_MIDDLE_TIP:
                MiddleTipContent middleTipContent = new MiddleTipContent();
                result = middleTipContent;
                break;
            case TYPE_50_WINDOW_TOP_RIGHT:
            case TYPE_150_WINDOW_TOP_RIGHT:
                WindowTopRightContent windowTopRightContent = new WindowTopRightContent();
                result = windowTopRightContent;
                break;
            case TYPE_50_dialogbox:
            case TYPE_150_dialogbox:
                DialogBoxContent dialogBoxContent = new DialogBoxContent();
                result = dialogBoxContent;
                break;
            case TYPE_176:
                Content176 content176 = new Content176();
                result = content176;
                break;
            case TYPE_DYN_EXP:
                DynamicExpressionContent dynamicExpressionContent = new DynamicExpressionContent();
                result = dynamicExpressionContent;
                break;
            case TYPE_FILE:
                FileContent fileContent = new FileContent();
                result = fileContent;
                break;
            // The numbered types 108, 176, 178 and 180 map to classes of the same number, while
            // 179 maps to ConfAcceptContent.
            case TYPE_108:
                Content108 content108 = new Content108();
                result = content108;
                break;
            case TYPE_MESSAGE_RECORD:
                MessageRecordContent messageRecordContent = new MessageRecordContent();
                result = messageRecordContent;
                break;
            case TYPE_LOC:
                LocationContent locationContent = new LocationContent();
                result = locationContent;
                break;
            case TYPE_178:
                Content178 content178 = new Content178();
                result = content178;
                break;
            case TYPE_179:
                ConfAcceptContent confAcceptContent = new ConfAcceptContent();
                result = confAcceptContent;
                break;
            case TYPE_180:
                Content180 content180 = new Content180();
                result = content180;
                break;
            case TYPE_IMAGE:
                ImageContent imageContent = new ImageContent();
                result = imageContent;
                break;
            case TYPE_AUDIO:
                AudioContent audioContent = new AudioContent();
                result = audioContent;
                break;
            case TYPE_VIDEO:
                VideoContent videoContent = new VideoContent();
                result = videoContent;
                break;
            case TYPE_PUBLICACCOUNT_NAMECARD:
                PublicAccountNameCardContent publicAccountNameCardContent = new PublicAccountNameCardContent();
                result = publicAccountNameCardContent;
                break;
            case TYPE_IMAGE_TEXT:
                ImageTextContent imageTextContent = new ImageTextContent();
                result = imageTextContent;
                break;
            case TYPE_LINK_MSG:
                LinkMessageContent linkMessageContent = new LinkMessageContent();
                result = linkMessageContent;
                break;
            case TYPE_HTML_TEXT_GENERAL:
                HtmlTextContent htmlTextContent = new HtmlTextContent();
                result = htmlTextContent;
                break;
            case TYPE_HTML_TEXT_2:
                HtmlText2Content htmlText2Content = new HtmlText2Content();
                result = htmlText2Content;
                break;
            case TYPE_LIVE_OP_61:
                LiveOpContent liveOpContent = new LiveOpContent();
                result = liveOpContent;
                break;
            case Type_SecretChat_Tip:
                SecretChatTipContent secretChatTipContent = new SecretChatTipContent();
                result = secretChatTipContent;
                break;
            // Type_206 produces a MessageTemplate, which must also be a MessageContent since it is
            // assigned to result.
            case Type_206:
                MessageTemplate existContent = new MessageTemplate();
                result = existContent;
                break;

            case Type_209:
                Content209 haha =new Content209();
                result = haha;
                break;
            case Type_212:
                Content212 haha212 =new Content212();
                result = haha212;
                break;

            // Type_213 maps to ContentWithCount, whose name carries no number.
            case Type_213:
                ContentWithCount haha213 =new ContentWithCount();
                result = haha213;
                break;

            // Type_174 yields AccountIllegalContent. Any enum value not listed, including any
            // added to the enum later, reaches default.
            case Type_174:
                AccountIllegalContent accountIllegalContent = new AccountIllegalContent();
                result = accountIllegalContent;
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
