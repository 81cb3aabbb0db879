package com.norretra.monetbil.android.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.norretra.monetbil.android.activities.WebViewActivity;

/**
 * Shows the page in a WebView inside the app when no browser offers Custom Tabs.
 */
public class WebviewFallback implements CustomTabActivityHelper.CustomTabFallback {

    @Override
    public void openUri(Activity activity, Uri uri) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.setData(uri);
        activity.startActivity(intent);
    }
}
