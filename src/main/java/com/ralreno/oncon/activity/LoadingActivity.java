/*
 * The launcher: shows the app name and version, starts the IM session for the saved account, and
 * opens the message centre for the message a tapped push brings ("msg").
 */
package com.ralreno.oncon.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.ralreno.jiudianqiyeduan.AppBuildInfo;
import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.app.im.data.ImCoreManager;
import com.ralreno.oncon.app.im.data.ImDataManager;
import com.ralreno.oncon.application.MessageHelper;

public class LoadingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading);
        ((TextView) findViewById(R.id.softver)).setText(getString(R.string.softver) + AppBuildInfo.VERSION_NAME);
        if (MessageHelper.isLoggedIn()) {
            ImDataManager.getInstance();
            ImCoreManager.getInstance().login();
        }
        SIXmppMessage msg = (SIXmppMessage) getIntent().getSerializableExtra("msg");
        if (msg != null) {
            ImCoreManager.launchMsgCenter(this, msg);
        }
    }
}
