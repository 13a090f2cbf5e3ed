/*
 * Opens LoadingActivity with a message in its "msg" extra, as a tapped push does, and checks that
 * it starts ContactMsgCenterActivity2. The message centre, built from that very intent, must show
 * the title and text fields carried in the message body.
 */
package com.ralreno.oncon.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.app.im.contact.ContactMsgCenterActivity2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    @Test
    public void aTappedPushsMessageOpensTheMessageCentreWithIt() {
        SIXmppMessage msg = new SIXmppMessage();
        msg.id = "m1";
        msg.from = "bob";
        // The body is an extended message: the "m1_extmsg" head with HEAD_SUFFIX, then
        // "|||"-separated key=value fields. Its msgtype is TYPE_176, and its title and text fields
        // are what the centre must show.
        msg.textContent = "m1_extmsg" + OnconIMMessage.HEAD_SUFFIX + "|||msgtype=TYPE_176|||title=Notice|||text=Meeting at 3";
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), LoadingActivity.class).putExtra("msg", msg);
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, tap).setup().get();

        Intent opened = shadowOf(loading).getNextStartedActivity();
        assertEquals(ContactMsgCenterActivity2.class.getName(), opened.getComponent().getClassName());
        // Building the centre from the started intent checks that the message is passed on intact,
        // not only that the right screen was chosen.
        Activity centre = Robolectric.buildActivity(ContactMsgCenterActivity2.class, opened).setup().get();
        assertEquals("Notice", ((TextView) centre.findViewById(R.id.title)).getText().toString());
        assertEquals("Meeting at 3", ((TextView) centre.findViewById(R.id.content)).getText().toString());
    }
}
