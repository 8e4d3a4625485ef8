/*
 * Loads the page named by the "url" extra into a WebView with JavaScript, zoom controls and a wide
 * viewport enabled. It exposes an AndroidtoJs object to page scripts under the name "test", so the
 * page can close this screen or open the video player or an article. Cached web data is cleared
 * through clearcookie when the activity is destroyed.
 */
package com.fenrinor.dianju;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenrinor.dianju.ui.DetailsActivity;
import com.fenrinor.dianju.ui.PlayView2Activity;
import com.fenrinor.dianju.utils.clearcookie;

public class WebViewActivity extends BaseActivity {
    private WebView webview;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view2);
        url = getIntent().getStringExtra("url");

        initview();
    }

    private void initview() {

        webview = (WebView) findViewById(R.id.webview);

        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setLoadWithOverviewMode(true);

        webview.getSettings().setJavaScriptEnabled(true);//设置是否支持JavaScript
        webview.getSettings().setBuiltInZoomControls(true);//设置是否支持缩放
        webview.getSettings().setDisplayZoomControls(false);//设置是否隐藏缩放控件

        webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webview.setWebChromeClient(new WebChromeClient());
        webview.setWebViewClient(new WebViewClient());

        webview.getSettings().setDefaultTextEncodingName("UTF-8");//设置UTF-8的编码
        webview.getSettings().setBlockNetworkImage(false);//设置网页图片显示
        // Page scripts reach the annotated methods below as test.back(...), test.tovideo(...) and
        // test.toarticle(...).
        webview.addJavascriptInterface(new AndroidtoJs(), "test");
        // setMixedContentMode exists only from API 21, so older devices keep their default
        // mixed-content behavior.
        if (Build.VERSION.SDK_INT >= 21) {
            //设置WebView是否允许加载Http和Https混合内容。
            //0 (MIXED_CONTENT_ALWAYS_ALLOW): 允许所有混合的内容, 包括主动和被动内容。这是古老的设置，也是最不安全的。
            //1 (MIXED_CONTENT_NEVER_ALLOW)：不允许所有混合的内容，包括主动和被动内容。
            //2 (MIXED_CONTENT_COMPATIBILITY_MODE)：WebView不会允许加载主动混合内容, 但是它会尽力尝试不安全的被动混合内容。
            webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // Both branches load the page the same way; a missing "url" extra leaves the view blank.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (url != null) {
                webview.loadUrl(url);
            }
        } else {
            if (url != null) {
                webview.loadUrl(url);

            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        clearcookie.clearcache(webview);
    }

    public class AndroidtoJs {
        @JavascriptInterface
        public void back(String b) {
            WebViewActivity.this.finish();
        }

        @JavascriptInterface
        public void tovideo(String type, String vid) {
            Intent intent = new Intent(WebViewActivity.this, PlayView2Activity.class);
            intent.putExtra("vid", vid);
            intent.putExtra("from", type);
            startActivity(intent);
        }

        @JavascriptInterface
        public void toarticle(String articleid) {
            // The article id from the page is forwarded unchanged as the "article_id" extra.
            Intent i = new Intent(WebViewActivity.this, DetailsActivity.class);
            i.putExtra("article_id", articleid);
            startActivity(i);
        }
    }
}
