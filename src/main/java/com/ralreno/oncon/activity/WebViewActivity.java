/*
 * Shows the web page at the extra "url" under a title bar with the extra "title"; the extra
 * "hideTitle" = "1" hides the bar. Links open in the same view.
 */
package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ralreno.oncon.R;

public class WebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView(R.layout.webview);
        if ("1".equals(getIntent().getStringExtra("hideTitle"))) {
            findViewById(R.id.common_title_layout).setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.common_title_TV_center)).setText(getIntent().getStringExtra("title"));
        WebView webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
