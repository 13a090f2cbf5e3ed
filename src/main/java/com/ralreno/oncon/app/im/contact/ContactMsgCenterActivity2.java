/*
 * The message centre, opened for one message (ImCoreManager.launchMsgCenter): its extras carry
 * the content type's ordinal ("contentType") and the message text ("content"). It shows an ext
 * message's title and its text (or content), and a plain text as it is.
 */
package com.ralreno.oncon.app.im.contact;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;

import java.util.HashMap;

public class ContactMsgCenterActivity2 extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_msg_center);
        String text = getIntent().getStringExtra("content");
        HashMap<String, String> fields = OnconIMMessage.parseExtMsg(text);
        String title = fields.get("title");
        String body = fields.isEmpty() ? text : TextUtils.isEmpty(fields.get("text")) ? fields.get("content") : fields.get("text");
        ((TextView) findViewById(R.id.title)).setText(TextUtils.isEmpty(title) ? getString(R.string.msg_center) : title);
        ((TextView) findViewById(R.id.content)).setText(body);
    }
}
