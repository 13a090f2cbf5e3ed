/*
 * The account prompts: showConfirm shows the account-elsewhere notice with one confirming button,
 * which the user must press.
 */
package com.ralreno.oncon.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ralreno.oncon.R;

public class PasswordDialog {

    private final Activity activity;

    public PasswordDialog(Activity activity) {
        this.activity = activity;
    }

    public void showConfirm(int textResId, DialogInterface.OnClickListener l) {
        new AlertDialog.Builder(activity).setMessage(R.string.login_elsewhere)
                .setPositiveButton(textResId, l).setCancelable(false).show();
    }
}
