/*
 * Turns on JavaScript and makes the WebView load from the network instead of its cache, then loads
 * the URL.
 */
package com.obrinor.thousands_home.utils;

import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * 不使用缓存加载网页
 */
public class WebViewUtilNoCach {

    public static void loadWeb(WebView web, String url) {
        WebSettings settings = web.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        web.loadUrl(url);
    }
}
