package com.norretra.monetbil.android.utils;

import android.support.customtabs.CustomTabsClient;

/**
 * Receives Custom Tabs service events relayed by ServiceConnection.
 */
public interface ServiceConnectionCallback {
    // Called when the service is connected
    void onServiceConnected(CustomTabsClient client);

    // Called when the service is disconnected
    void onServiceDisconnected();
}
