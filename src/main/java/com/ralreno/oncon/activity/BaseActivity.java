/*
 * The base of the app's screens. Their layouts send clicks to onClick (android:onClick="onClick"),
 * which each screen overrides for its own views; here the title bar's back closes the screen. It
 * shows toasts and a progress dialog that any thread may hide.
 */
package com.ralreno.oncon.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.Toast;

import com.ralreno.oncon.R;

public class BaseActivity extends Activity implements View.OnClickListener {

    private ProgressDialog progressDialog;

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
