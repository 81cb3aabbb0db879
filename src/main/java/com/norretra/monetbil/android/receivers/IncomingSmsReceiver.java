/*
 * Receives incoming SMS broadcasts and re-sends their extras as a local broadcast with
 * MonetbilActivity.SMS_RECEIVE as action; RetrieveMessages then turns such extras into a map from
 * sender address to full message text.
 */
package com.norretra.monetbil.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.norretra.monetbil.android.MonetbilActivity;

import java.util.HashMap;
import java.util.Map;

public class IncomingSmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent locIntent = new Intent(MonetbilActivity.SMS_RECEIVE);
        locIntent.putExtras(intent.getExtras());
        MonetbilActivity.sendLocalBroadcast(context, locIntent);
    }

    /**
     * Returns null when the intent has no extras, no "pdus" entry or a null one, and otherwise one
     * entry per sender; the HashMap keeps no sender order.
     */
    public static Map<String, String> RetrieveMessages(Intent intent) {

        Map<String, String> msg = null;

        Bundle extras = intent.getExtras();

        if (extras != null && extras.containsKey("pdus")) {
            Object[] data = (Object[]) extras.get("pdus");
            if (data != null) {
                int smsm_len = data.length;
                msg = new HashMap<String, String>(smsm_len);
                SmsMessage[] smsm = new SmsMessage[smsm_len];

                // there will be usually one message except the cases when the messages are too long
                for (int n = 0; n < smsm_len; n++) {

                    smsm[n] = SmsMessage.createFromPdu((byte[]) data[n]);

                    String sender = smsm[n].getOriginatingAddress();

                    // Parts from the same sender are joined in PDU order: parts "Hel" then "lo"
                    // give "Hello".
                    if (!msg.containsKey(sender)) {
                        msg.put(smsm[n].getOriginatingAddress(), smsm[n].getMessageBody());
                    } else {
                        msg.put(sender, msg.get(sender) + smsm[n].getMessageBody());
                    }

                }
            }
        }
        return msg;
    }
}
