/*
 * Serves as the in-app page viewer: the WebView is built in code with no layout resource, and the
 * page to load is the starting intent's data string.
 */
package com.norretra.monetbil.android.activities;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Loads the intent's URI in a WebView with JavaScript on.
 */
public class WebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        webView.loadUrl(getIntent().getDataString());
    }
}
