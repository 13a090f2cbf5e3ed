/*
 * The help screen: where to turn with a question about the app.
 */
package com.ralreno.oncon.activity;

import android.os.Bundle;

import com.ralreno.oncon.R;

public class HelpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView(R.layout.help);
    }
}
