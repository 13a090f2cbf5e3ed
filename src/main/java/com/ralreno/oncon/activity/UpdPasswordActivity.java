/*
 * The change password screen that the account and security screen opens.
 */
package com.ralreno.oncon.activity;

import android.os.Bundle;

import com.ralreno.oncon.R;

public class UpdPasswordActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView(R.layout.upd_password);
    }
}
