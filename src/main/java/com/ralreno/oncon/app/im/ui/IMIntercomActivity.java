/*
 * The intercom (push-to-talk) screen of a chat, opened from its in-call notification: extras
 * "number" (the chat's id), "name", "type" ("INTERCOM") and "numType" (P2P or GROUP).
 */
package com.ralreno.oncon.app.im.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class IMIntercomActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setPadding(32, 32, 32, 32);
        view.setText(getIntent().getStringExtra("name") + "\n" + getIntent().getStringExtra("number"));
        setContentView(view);
    }
}
