/*
 * Lets an activity open pages in a browser's Custom Tabs and keep a warmed-up connection to that
 * browser. openCustomTab works without any instance state. The instance side needs
 * bindCustomTabsService first, and the connection then reports back through onServiceConnected,
 * which stores the client. The stored client makes getSession and mayLaunchUrl useful until unbind
 * or a disconnect clears the client and session. A ConnectionCallback, if set, hears of each
 * successful connect and each disconnect.
 */
package com.norretra.monetbil.android.utils;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsSession;

import java.util.List;

/**
 * Binds to the Custom Tabs service of a browser that offers it, and opens pages in it.
 */
public class CustomTabActivityHelper implements ServiceConnectionCallback {

    /**
     * Non-null only between a successful warm-up and the next unbind or disconnect; the session is
     * built from it lazily.
     */
    private CustomTabsClient client;
    private CustomTabsSession customTabsSession;
    private ServiceConnection connection;
    private ConnectionCallback connectionCallback;

    /**
     * Opens the page in the package that offers the Custom Tabs service, or hands it to the
     * fallback when no package does.
     */
    public static void openCustomTab(Activity activity, CustomTabsIntent customTabsIntent, Uri uri, CustomTabFallback fallback) {
        // A null result means no installed package was found that offers the service.
        String packageName = CustomTabsClient.getPackageName(activity, null);
        if (packageName == null) {
            if (fallback != null) {
                fallback.openUri(activity, uri);
            }
        } else {
            // Pinning the package sends the view intent to the browser that offers the service
            // instead of whatever would handle the URL by default.
            customTabsIntent.intent.setPackage(packageName);
            customTabsIntent.launchUrl(activity, uri);
        }
    }

    public void setConnectionCallback(ConnectionCallback connectionCallback) {
        this.connectionCallback = connectionCallback;
    }

    /**
     * Null while no client is bound.
     */
    public CustomTabsSession getSession() {
        if (client == null) {
            customTabsSession = null;
        } else if (customTabsSession == null) {
            customTabsSession = client.newSession(null);
        }
        return customTabsSession;
    }

    public void bindCustomTabsService(Activity activity) {
        // Already bound: binding again would replace the stored connection, which unbind then
        // could not release.
        if (client != null) {
            return;
        }
        String packageName = CustomTabsClient.getPackageName(activity, null);
        if (packageName == null) {
            return;
        }
        connection = new ServiceConnection(this);
        CustomTabsClient.bindCustomTabsService(activity, packageName, connection);
    }

    public void unbindCustomTabsService(Activity activity) {
        // Nothing to release when bind found no package or never ran.
        if (connection == null) {
            return;
        }
        activity.unbindService(connection);
        client = null;
        customTabsSession = null;
        connection = null;
    }

    public boolean mayLaunchUrl(Uri uri, Bundle extras, List<Bundle> otherLikelyBundles) {
        CustomTabsSession session = getSession();
        return session != null && session.mayLaunchUrl(uri, extras, otherLikelyBundles);
    }

    /**
     * A client that cannot warm up is not kept, so no later call goes through it.
     */
    @Override
    public void onServiceConnected(CustomTabsClient client) {
        try {
            // A RuntimeException here returns before the client is stored, so getSession keeps
            // returning null and the connect callback is not called either.
            client.warmup(0L);
        } catch (RuntimeException e) {
            Debugger.printStackTrace(e);
            return;
        }
        this.client = client;
        if (connectionCallback != null) {
            connectionCallback.onCustomTabsConnected();
        }
    }

    @Override
    public void onServiceDisconnected() {
        // Both are dropped together so getSession cannot hand out a session of the lost client.
        client = null;
        customTabsSession = null;
        if (connectionCallback != null) {
            connectionCallback.onCustomTabsDisconnected();
        }
    }

    public interface ConnectionCallback {
        void onCustomTabsConnected();

        void onCustomTabsDisconnected();
    }

    public interface CustomTabFallback {
        void openUri(Activity activity, Uri uri);
    }
}
