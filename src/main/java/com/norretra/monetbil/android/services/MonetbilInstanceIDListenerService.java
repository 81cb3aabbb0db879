package com.norretra.monetbil.android.services;

import com.google.android.gms.iid.InstanceIDListenerService;

/**
 * Handles InstanceID token refreshes for GCM.
*/
public class MonetbilInstanceIDListenerService extends InstanceIDListenerService {

    public static final String PACKAGE = "com.norretra.monetbil.android.services.MonetbilInstanceIDListenerService";

    /**
     * Called when the InstanceID token is updated; restarts the GCM registration.
     */
    @Override
    public void onTokenRefresh() {
        // The registration service saves the new token and sends the START_PAYMENT_RECEIVE
        // broadcast again.
        MonetbilGCMRegistrationIntentService.startService(this);
    }
}
