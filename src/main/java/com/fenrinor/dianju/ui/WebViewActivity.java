/*
 * Opens the "url" intent extra in a WebView with JavaScript on and file access off. Links with the
 * custom rrcc scheme are caught and never loaded; all other links get the default WebViewClient
 * handling. Any click routed to onClick, which here means the back image, closes the activity.
 */
package com.fenrinor.dianju.ui;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrinor.dianju.BaseActivity;
import com.fenrinor.dianju.R;


public class WebViewActivity extends BaseActivity {

	private ImageView mBackImg;
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		initViews();
		mBackImg.setOnClickListener(this);
		String url = getIntent().getStringExtra("url");
		mWebView.loadUrl(url);
	}

	private void initViews() {
		mBackImg = (ImageView) this.findViewById(R.id.title_back_img);
		((TextView) this.findViewById(R.id.title_tv)).setText("网页");
		mWebView = (WebView) this.findViewById(R.id.webView);
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setAllowFileAccess(false);
		settings.setAllowFileAccessFromFileURLs(false);
		settings.setAllowUniversalAccessFromFileURLs(false);
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.setWebViewClient(new webViewClient());
		mWebView.setWebViewClient(new WebViewClient() {
			 @Override
			 public boolean shouldOverrideUrlLoading(WebView view, String url) {
			     Uri uri = Uri.parse(url);
			     // getAuthority "webview" only logs a line; any rrcc link, whatever its authority,
			     // is stopped by returning true.
			     if(uri.getScheme().equals("rrcc")){//rrcc是自定义的，用于区分普通url的链接，拦截到js调用Android方法
			    	if(uri.getAuthority().equals("webview")){
			    		System.out.println("js调用了Android的方法");
			    	}
			    	return true;
			     }
			     // The base WebViewClient returns false here, so the WebView loads other links
			     // itself.
			     return super.shouldOverrideUrlLoading(view, url);}
		});
	}

	/**
	 * The back image is the only view this activity registers, so every click it handles here
	 * finishes the activity.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		this.finish();
	}

	private class webViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

}
