/*
 * Custom Tabs service connection that passes connect and disconnect events to a callback held only
 * through a weak reference, so the connection does not keep the callback alive.
 */
package com.norretra.monetbil.android.utils;

import android.content.ComponentName;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsServiceConnection;

import java.lang.ref.WeakReference;

public class ServiceConnection extends CustomTabsServiceConnection {

    /**
     * Once the callback is garbage collected, get() returns null and later events are dropped.
     */
    private WeakReference<ServiceConnectionCallback> mConnectionCallback;

    public ServiceConnection(ServiceConnectionCallback connectionCallback) {
        mConnectionCallback = new WeakReference<ServiceConnectionCallback>(connectionCallback);
    }

    @Override
    public void onCustomTabsServiceConnected(ComponentName componentName, CustomTabsClient customTabsClient) {

        // The referent may already be collected; in that case the connected client is not passed
        // anywhere.
        ServiceConnectionCallback connectionCallback = mConnectionCallback.get();
        if (null != connectionCallback) {
            connectionCallback.onServiceConnected(customTabsClient);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        ServiceConnectionCallback connectionCallback = mConnectionCallback.get();
        if (null != connectionCallback) {
            connectionCallback.onServiceDisconnected();
        }

    }
}
