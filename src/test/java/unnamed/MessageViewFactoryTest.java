/*
 * Checks MessageViewFactory.create, which turns a parsed message into a MessageContent subclass
 * chosen by content type. msg() builds each message the way a receiver would: it writes a raw
 * ext-message text and lets OnconIMMessage.genMsgBody parse it, so each test goes through the real
 * parser. The tests then read the fields each content class takes from that text, a popup's toast,
 * and the order contents take in a priority queue.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;

import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppMessage.ContentType;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.PriorityBlockingQueue;

@RunWith(RobolectricTestRunner.class)
public class MessageViewFactoryTest {

    /** A received message with an ext-message text; its content type comes from the text. */
    private static SIXmppMessage msg(ContentType type, String... fields) {
        SIXmppMessage m = new SIXmppMessage();
        // The id names the type, which contentsCarryTheFieldsOfTheirText checks as
        // "m-TYPE_WEBPAGE2".
        m.id = "m-" + type;
        m.textContent = "m1_extmsg" + OnconIMMessage.HEAD_SUFFIX + "|||msgtype=" + type
                + (fields.length > 0 ? "|||" + String.join("|||", fields) : "");
        // Parsing sets the content type from the text. A rejected text fails here rather than
        // later in the factory.
        assertTrue(OnconIMMessage.genMsgBody(m));
        return m;
    }

    @Test
    public void eachTypeGivesItsContentClass() {
        Map<ContentType, Class<?>> classes = new LinkedHashMap<>();
        classes.put(ContentType.TYPE_WEBPAGE, WebpageContent.class);
        classes.put(ContentType.TYPE_WEBPAGE2, SoundTextContent.class);
        classes.put(ContentType.TYPE_POPUP, PopupContent.class);
        classes.put(ContentType.TYPE_50_MIDDLE_TIP, MiddleTipContent.class);
        classes.put(ContentType.TYPE_150_MIDDLE_TIP, MiddleTipContent.class);
        classes.put(ContentType.TYPE_50_WINDOW_TOP_RIGHT, WindowTopRightContent.class);
        classes.put(ContentType.TYPE_150_WINDOW_TOP_RIGHT, WindowTopRightContent.class);
        classes.put(ContentType.TYPE_50_dialogbox, DialogBoxContent.class);
        classes.put(ContentType.TYPE_150_dialogbox, DialogBoxContent.class);
        classes.put(ContentType.TYPE_176, Content176.class);
        classes.put(ContentType.TYPE_DYN_EXP, DynamicExpressionContent.class);
        classes.put(ContentType.TYPE_FILE, FileContent.class);
        classes.put(ContentType.TYPE_108, Content108.class);
        classes.put(ContentType.TYPE_MESSAGE_RECORD, MessageRecordContent.class);
        classes.put(ContentType.TYPE_LOC, LocationContent.class);
        classes.put(ContentType.TYPE_178, Content178.class);
        classes.put(ContentType.TYPE_179, ConfAcceptContent.class);
        classes.put(ContentType.TYPE_180, Content180.class);
        classes.put(ContentType.TYPE_IMAGE, ImageContent.class);
        classes.put(ContentType.TYPE_AUDIO, AudioContent.class);
        classes.put(ContentType.TYPE_VIDEO, VideoContent.class);
        classes.put(ContentType.TYPE_PUBLICACCOUNT_NAMECARD, PublicAccountNameCardContent.class);
        classes.put(ContentType.TYPE_IMAGE_TEXT, ImageTextContent.class);
        classes.put(ContentType.TYPE_LINK_MSG, LinkMessageContent.class);
        classes.put(ContentType.TYPE_HTML_TEXT_GENERAL, HtmlTextContent.class);
        classes.put(ContentType.TYPE_HTML_TEXT_2, HtmlText2Content.class);
        classes.put(ContentType.TYPE_LIVE_OP_61, LiveOpContent.class);
        classes.put(ContentType.Type_SecretChat_Tip, SecretChatTipContent.class);
        classes.put(ContentType.Type_206, MessageTemplate.class);
        classes.put(ContentType.Type_209, Content209.class);
        classes.put(ContentType.Type_212, Content212.class);
        classes.put(ContentType.Type_213, ContentWithCount.class);
        classes.put(ContentType.Type_174, AccountIllegalContent.class);
        // Each type gets a message with no fields, so the check covers only the choice of class.
        // The type name labels a failing assertion.
        for (Map.Entry<ContentType, Class<?>> e : classes.entrySet()) {
            SIXmppMessage m = msg(e.getKey());
            MessageContent content = MessageViewFactory.create(m);
            assertEquals(e.getKey().name(), e.getValue(), content.getClass());
            // The content must hold the very message it was made from.
            assertSame(m, content.message);
        }
    }

    @Test
    public void nullMessageOrUnlistedTypeGivesNull() {
        assertNull(MessageViewFactory.create(null));
        SIXmppMessage text = new SIXmppMessage();
        text.textContent = "hello";
        assertTrue(OnconIMMessage.genMsgBody(text));
        // Plain text without the ext-message header parses, but maps to no content class.
        assertNull(MessageViewFactory.create(text));
        // TYPE_REPEAL is absent from the list above and also gives null.
        assertNull(MessageViewFactory.create(msg(ContentType.TYPE_REPEAL)));
    }

    @Test
    public void contentsCarryTheFieldsOfTheirText() {
        SoundTextContent sound = (SoundTextContent) MessageViewFactory.create(msg(ContentType.TYPE_WEBPAGE2, "text=arrived"));
        assertEquals("m-TYPE_WEBPAGE2", sound.id);
        assertEquals("arrived", sound.text);
        // Playable only when a text field is present, and the second message has none.
        assertTrue(sound.isPlayable());
        assertFalse(((SoundTextContent) MessageViewFactory.create(msg(ContentType.TYPE_WEBPAGE2))).isPlayable());

        ConfAcceptContent accept = (ConfAcceptContent) MessageViewFactory.create(msg(ContentType.TYPE_179, "callStatus=conf_accept"));
        // The callStatus text maps to the SIXmppMessage constant.
        assertEquals(SIXmppMessage.CallStatus_conf_Accept, accept.callStatus);

        ContentWithCount first = (ContentWithCount) MessageViewFactory.create(msg(ContentType.Type_213, "contentId=c1", "count=1"));
        ContentWithCount third = (ContentWithCount) MessageViewFactory.create(msg(ContentType.Type_213, "contentId=c1", "count=3"));
        assertEquals("c1", third.contentId);
        assertEquals(3, third.count);
        assertTrue(first.useDefaultBackground());
        // A count of 1 keeps the default background, and a count of 3 does not.
        assertFalse(third.useDefaultBackground());

        AccountIllegalContent illegal = (AccountIllegalContent) MessageViewFactory.create(msg(ContentType.Type_174, "content=Account frozen",
                "actionList=[{\"buttonName\":\"Exit\",\"buttonOnclick\":\"exit\"},{\"buttonName\":\"Verify\",\"buttonOnclick\":\"userSafetyAuth\"}]"));
        // actionList is a JSON array read, in order, into buttonName and buttonOnclick pairs.
        assertEquals("Account frozen", illegal.data.content);
        assertEquals(2, illegal.data.actionList.size());
        assertEquals("Verify", illegal.data.actionList.get(1).buttonName);
        assertEquals("userSafetyAuth", illegal.data.actionList.get(1).buttonOnclick);

        // what a push tap hands on: the notification's body, or the failed call's fields
        MessageContent popup = MessageViewFactory.create(msg(ContentType.TYPE_POPUP, "body=Mail from Ann"));
        // The popup content is also an EmailNotificationContent, whose body is the body field.
        assertEquals("Mail from Ann", ((EmailNotificationContent) popup).getBody());
        SIXmppMessage call = msg(ContentType.TYPE_180, "caller=1001", "confId=c7", "optime=20240101", "meetingId=m9", "bizId=b3");
        CallFailedContent failed = (CallFailedContent) MessageViewFactory.create(call);
        assertEquals(call.id, failed.message.id);
        // Each of the five fields is copied from the text unchanged.
        assertEquals("1001 c7 20240101 m9 b3", String.join(" ", failed.caller, failed.confId, failed.optime, failed.meetingId, failed.bizId));

        MessageTemplate template = (MessageTemplate) MessageViewFactory.create(msg(ContentType.Type_206, "card={\"title\":\"Leave request\","
                + "\"titleColor\":\"#ff0000\",\"link\":\"http://127.0.0.1/a\",\"rows\":[[{\"content\":\"Days\"},"
                + "{\"type\":\"button\",\"content\":\"OK\",\"weight\":2,\"backgroundColor\":\"#00ff00\"}],[{\"content\":\"\"}]]}"));
        MessageTemplate.CardTemplate card = template.card;
        assertEquals("Leave request", card.title);
        // "#ff0000" parses to Color.RED, and "#00ff00" below parses to Color.GREEN.
        assertEquals(Color.RED, card.titleColor);
        assertTrue(card.hasLink());
        MessageTemplate.CellTemplate button = card.rows.get(0).cells.get(1);
        assertEquals("button", button.type);
        assertEquals(2f, button.weight, 0f);
        assertEquals(Color.GREEN, button.backgroundColor);
        // A border color absent from the JSON reads as -1.
        assertEquals(-1, button.borderColor);
        // The card has a link but the button does not, so a cell does not take the card's link.
        assertFalse(button.hasLink());
        assertTrue(card.rows.get(0).isValid());
        // A row whose only cell has empty content is not valid.
        assertFalse(card.rows.get(1).isValid());
    }

    @Test
    public void popupShowsItsBody() {
        ((PopupContent) MessageViewFactory.create(msg(ContentType.TYPE_POPUP, "body=Mail from Ann"))).handlePopup();
        // Idling the main looper lets a toast posted from handlePopup appear.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Mail from Ann", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void spokenContentsQueueOldestFirst() {
        // Contents are ordered by their natural order. With times 30, 10 and 20 added, polling
        // gives 10 then 20.
        PriorityBlockingQueue<MessageContent> queue = new PriorityBlockingQueue<>();
        long[] times = {30, 10, 20};
        for (long time : times) {
            SIXmppMessage m = msg(ContentType.TYPE_WEBPAGE2, "text=t" + time);
            m.time = time;
            queue.add(MessageViewFactory.create(m));
        }
        assertEquals("t10", ((SoundTextContent) queue.poll()).text);
        assertEquals("t20", ((SoundTextContent) queue.poll()).text);
    }
}
