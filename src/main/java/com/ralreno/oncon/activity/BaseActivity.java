/*
 * The base of the app's screens. Their layouts send clicks to onClick (android:onClick="onClick"),
 * which each screen overrides for its own views; here the title bar's back closes the screen. It
 * shows toasts and a progress dialog that any thread may hide.
 */
package com.ralreno.oncon.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.ralreno.oncon.R;

public class BaseActivity extends Activity implements View.OnClickListener {

    /** The screen's width in pixels, kept as each screen is made; message bubbles size by it. */
    public static int screenWidth;

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.common_title_TV_left) {
            finish();
        }
    }

    public void initContentView(int layoutResId) {
        setContentView(layoutResId);
    }

    public void toastToMessage(int resId) {
        toastToMessage(getString(resId));
    }

    public void toastToMessage(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void showProgressDialog(int msgResId, boolean cancelable) {
        hideProgressDialog();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(msgResId));
        progressDialog.setCancelable(cancelable);
        progressDialog.show();
    }

    public void hideProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        });
    }
}
