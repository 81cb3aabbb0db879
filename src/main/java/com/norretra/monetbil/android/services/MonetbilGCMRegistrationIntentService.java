package com.norretra.monetbil.android.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.norretra.monetbil.android.MonetbilActivity;
import com.norretra.monetbil.android.R;
import com.norretra.monetbil.android.utils.Debugger;
import com.norretra.monetbil.android.utils.MonetbilSession;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

/**
 * Fetches the GCM token, saves it in the session, then signals START_PAYMENT_RECEIVE locally.
 */
public class MonetbilGCMRegistrationIntentService extends IntentService {

    public static final String PACKAGE = "com.norretra.monetbil.android.services.MonetbilGCMRegistrationIntentService";
    public static final String MONETBIL_GCM_TOKEN = "MONETBIL_GCM_TOKEN";

    public static void startService(Context context) {
        Intent intent = new Intent(context, MonetbilGCMRegistrationIntentService.class);
        context.startService(intent);
    }

    public MonetbilGCMRegistrationIntentService() {
        super(PACKAGE);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        try {
            // String literals are interned, so any code in the process locking on this same string
            // shares the lock.
            synchronized (PACKAGE) {
                /** Get The GCM token */
                InstanceID instanceID = InstanceID.getInstance(this);
                // getToken blocks, which is why it runs here on the IntentService worker thread.
                String token = instanceID.getToken(getString(R.string.monetbil_gcm_defaultSenderId), GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
                /** Save The GCM token */
                MonetbilSession.save(getApplicationContext(), MONETBIL_GCM_TOKEN, token);
            }
        } catch (Exception e) {
            Debugger.printStackTrace(e);
        }
        // Sent after the token is saved, so receivers can read it. A failed fetch saves nothing
        // but still starts the payment, as it starts without Play services.
        MonetbilActivity.sendLocalBroadcast(this, new Intent(MonetbilActivity.START_PAYMENT_RECEIVE));
    }

}
