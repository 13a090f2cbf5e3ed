/*
 * The launcher: shows the app name and version while the application starts its parts.
 */
package com.ralreno.oncon.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.ralreno.jiudianqiyeduan.AppBuildInfo;
import com.ralreno.oncon.R;

public class LoadingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading);
        ((TextView) findViewById(R.id.softver)).setText(getString(R.string.softver) + AppBuildInfo.VERSION_NAME);
    }
}
