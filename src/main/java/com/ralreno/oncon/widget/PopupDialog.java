/*
 * A platform announcement: its picture's address, title and text, a detail button that opens the
 * detail page (shown when it has a title) and a close button.
 */
package com.ralreno.oncon.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.WebViewActivity;

public class PopupDialog extends Dialog {

    public PopupDialog(final Activity activity, int themeResId, String imgUrl, final String title, String content,
                       String detailButtonTitle, final String detailButtonUrl, String closeButtonTitle) {
        super(activity, themeResId);
        // The layout must be set first, because every findViewById below searches this dialog's
        // content.
        setContentView(R.layout.popup_dialog);
        ((TextView) findViewById(R.id.popup_title)).setText(title);
        ((TextView) findViewById(R.id.popup_content)).setText(content);
        ImageView img = findViewById(R.id.popup_img);
        // With no picture address (null or empty), the image is hidden and Glide is never asked to
        // load.
        img.setVisibility(TextUtils.isEmpty(imgUrl) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(imgUrl)) {
            Glide.with(activity).load(imgUrl).into(img);
        }
        Button detail = findViewById(R.id.popup_detail);
        detail.setText(detailButtonTitle);
        detail.setVisibility(TextUtils.isEmpty(detailButtonTitle) ? View.GONE : View.VISIBLE);
        detail.setOnClickListener(v -> {
            // The dialog closes before WebViewActivity opens, which receives the detail address as
            // "url" and the dialog's title as "title".
            dismiss();
            activity.startActivity(new Intent(activity, WebViewActivity.class).putExtra("url", detailButtonUrl).putExtra("title", title));
        });
        Button close = findViewById(R.id.popup_close);
        // A null or empty close title falls back to the app's R.string.close text; either way,
        // pressing the button only dismisses the dialog.
        close.setText(TextUtils.isEmpty(closeButtonTitle) ? activity.getString(R.string.close) : closeButtonTitle);
        close.setOnClickListener(v -> dismiss());
    }
}
