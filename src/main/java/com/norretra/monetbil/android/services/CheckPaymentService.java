/*
 * Keeps at most one pending payment in private shared preferences, as a JSON string holding the
 * listener class name and payment id. queue writes it, removeToQueue overwrites it with an empty
 * object, and response reads it back when a payment status reply arrives, creating the stored
 * listener class by reflection to report success, cancellation or failure. A pending status leaves
 * the entry in place so a later reply can finish it.
 */
package com.norretra.monetbil.android.services;

import android.content.Context;
import android.content.SharedPreferences;

import com.norretra.monetbil.android.MonetbilActivity;
import com.norretra.monetbil.android.PaymentListener;
import com.norretra.monetbil.android.PaymentResponse;
import com.norretra.monetbil.android.utils.Debugger;
import com.norretra.monetbil.android.utils.Parser;
import com.norretra.monetbil.android.utils.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckPaymentService {

    public static final String PREFS = "com.norretra.monetbil.android.PREFS";
    public static final String TRANSACTION = "com.norretra.monetbil.android.TRANSACTION";
    public static final String PAYMENT_LISTENER = "com.norretra.monetbil.android.PAYMENT_LISTENER";
    public static final String PAYMENT_ID = "com.norretra.monetbil.android.PAYMENT_ID";

    private Context context;

    public CheckPaymentService(Context context) {
        this.context = context;
    }

    public static void queue(Context context, String paymentListener, String paymentId) {
        Debugger.debug("CheckPaymentService", "queue->payment_id=" + paymentId);
        JSONObject transaction = new JSONObject();
        try {
            transaction.put(PAYMENT_LISTENER, paymentListener);
            transaction.put(PAYMENT_ID, paymentId);
        } catch (JSONException e) {
            Debugger.printStackTrace(e);
            return;
        }
        saveTransaction(context, transaction);
    }

    public static void removeToQueue(Context context) {

        JSONObject transaction = new JSONObject();
        saveTransaction(context, transaction);
    }

    public static void saveTransaction(Context context, JSONObject transaction) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        editor.putString(TRANSACTION, transaction.toString());
        // commit writes to disk before returning and reports whether it succeeded, which is not
        // checked here.
        editor.commit();
    }

    public static JSONObject getTransaction(Context context) {
        // If the stored text does not parse, including when nothing was stored yet, the error is
        // logged and an empty object is returned.
        String strTransaction = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(TRANSACTION, "");
        JSONObject transaction = new JSONObject();

        try {
            transaction = new JSONObject(strTransaction);
        } catch (JSONException e) {
            Debugger.printStackTrace(e);
        }

        return transaction;
    }

    public static void response(Context context, String payId, String requestResponse) {
        Debugger.debug("CheckPaymentService", "payment_id=" + payId);
        Debugger.debug("CheckPaymentService", "requestResponse=" + requestResponse);
        // payId is only logged; the listener comes from the stored transaction, whatever payment
        // it belongs to.
        JSONObject transaction = getTransaction(context);

        if (!Tools.checkJSON(requestResponse, "{")) {
            return;
        }

        // If the reply passes checkJSON but does not parse, this empty object is handed to the
        // parser.
        JSONObject response = new JSONObject();

        try {
            response = new JSONObject(requestResponse);
        } catch (JSONException e) {
            Debugger.printStackTrace(e);
        }

        PaymentResponse result = Parser.PaymentResult.parse(response);

        if (result.getMessage1().equals(MonetbilActivity.PAYMENT_PENDING)) {
            return;
        }

        try {
            // A missing listener name gives an empty class name, so the lookup throws, the error
            // is logged and the transaction stays queued; the listener class needs an accessible
            // constructor taking a Context.
            Class<?> cls = Class.forName(transaction.optString(PAYMENT_LISTENER));
            PaymentListener paymentListener = (PaymentListener) cls.getDeclaredConstructor(Context.class).newInstance(context);

            // The queue is cleared only once the listener exists and before it is called, so an
            // exception thrown by the callback does not leave the payment queued.
            CheckPaymentService.removeToQueue(context);

            if (result.isSuccess()) {
                paymentListener.onPaymentSuccess(result);
            } else {
                if (result.isCancelled()) {
                    paymentListener.onPaymentCancelled(result);
                } else {
                    paymentListener.onPaymentFailed(result);
                }
            }
        } catch (Exception e) {
            Debugger.printStackTrace(e);
        }
    }
}
