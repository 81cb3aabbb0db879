package com.norretra.monetbil.android.services;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;
import com.norretra.monetbil.android.MonetbilActivity;

/**
 * Hands each push message on to MonetbilActivity as the local NOTIFICATION_RECEIVE broadcast.
 */
public class MonetbilGCMListenerService extends GcmListenerService {

    @Override
    public void onMessageReceived(String from, Bundle data) {
        Intent intent = new Intent(MonetbilActivity.NOTIFICATION_RECEIVE);
        intent.putExtras(data);
        MonetbilActivity.sendLocalBroadcast(this, intent);
    }
}
