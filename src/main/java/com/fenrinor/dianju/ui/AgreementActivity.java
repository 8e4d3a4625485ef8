/*
 * Shows a fixed web page inside a WebView under a title bar, and closes when the back image is
 * tapped.
 */
package com.fenrinor.dianju.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrinor.dianju.BaseActivity;
import com.fenrinor.dianju.R;

public class AgreementActivity extends BaseActivity {
    private ImageView mBackImg;
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        initViews();
        mBackImg.setOnClickListener(this);
        mWebView.loadUrl("http://www.app-host.example/index.php/Web/Web/info_user_agreement");
    }

    private void initViews() {
        mBackImg = (ImageView) findViewById(R.id.title_back_img);
        ((TextView) findViewById(R.id.title_tv)).setText("用户协议");
        mWebView = (WebView) findViewById(R.id.webView);
        WebSettings webSettings = mWebView.getSettings();
        // Enables JavaScript and file access for every page this WebView loads, including links
        // followed through webViewClient.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new webViewClient());
    }
    @Override
    public void onClick(View v) {
        // Only mBackImg registers this listener, so any click here finishes the activity after
        // BaseActivity's handler runs.
        super.onClick(v);
        finish();
    }

    private class webViewClient extends WebViewClient {
        /**
         * Loading the link in the same view and returning true keeps navigation inside this
         * WebView rather than handing it to another app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
}
