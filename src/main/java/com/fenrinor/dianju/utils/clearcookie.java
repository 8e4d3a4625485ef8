/*
 * Empties the WebView's cache, disk files included, and removes all cookies without waiting for
 * completion.
 */
package com.fenrinor.dianju.utils;

import android.webkit.CookieManager;
import android.webkit.WebView;

public class clearcookie {
    public static void clearcache(WebView webView) {
        webView.clearCache(true);
        CookieManager.getInstance().removeAllCookies(null);
    }
}
