/*
 * Cordova plugin whose "makePayment" action takes a service key and an amount and launches
 * PaymentActivity for a result. It later turns that activity's result extras into a JSON object
 * and passes it to the stored callback's success or error. The callback context stays in a field
 * between execute and onActivityResult, so a second payment started before the first returns
 * replaces it.
 */
package cordova.plugin.monetbilpayment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MonetbilPayment extends CordovaPlugin {

    private Activity activity = null;
    /**
     * Set only when a payment activity is launched, and read in onActivityResult.
     */
    private CallbackContext callbackContext;

    private static final int REQUEST_PAYMENT = 10;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        this.activity = this.cordova.getActivity();
        String serviceKey = null;
        int amount = 0;

        if (action.equals("makePayment")) {
            serviceKey = args.getString(0);
            // The amount arrives as a string; a non-numeric value makes parseInt throw
            // NumberFormatException out of execute.
            amount = Integer.parseInt(args.getString(1));
            this.makePayment(serviceKey, amount, callbackContext);
            return true;
        } else {
            return false;
        }
    }

    private void makePayment(String serviceKey, int amount, CallbackContext callbackContext) {
        // A null key or an amount of exactly 0 is rejected: the error callback fires at once and
        // no activity starts.
        if (serviceKey != null && amount != 0) {
            Intent intent = new Intent(this.activity, PaymentActivity.class);
            intent.putExtra("serviceKey", serviceKey);
            intent.putExtra("amount", amount);
            this.callbackContext = callbackContext;
            // Passing this plugin as the receiver sends PaymentActivity's result back to
            // onActivityResult with request code 10.
            this.cordova.startActivityForResult(this, intent, REQUEST_PAYMENT);
        } else {
            callbackContext.error("Expected one non-empty string argument.");
        }
    }

    /**
     * The outcome that PaymentActivity relays. A result with no extras (cancelled) calls no
     * callback.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Bundle mExtra = intent == null ? null : intent.getExtras();
        if (requestCode == REQUEST_PAYMENT && mExtra != null) {
            JSONObject result = new JSONObject();

            try {
                // Only the "statut" key decides between the success and error callbacks. A
                // missing key counts as failure.
                boolean success = mExtra.getBoolean("statut", false);
                result.put("success", success);
                result.put("transaction", mExtra.getString("transaction"));
                result.put("item_ref", mExtra.getString("item_ref"));
                if (success) {
                    result.put("amount", mExtra.getInt("amount", 0));
                    result.put("msisdn", mExtra.getString("msisdn"));
                    callbackContext.success(result);
                } else {
                    callbackContext.error(result);
                }
            } catch (JSONException e) {
                callbackContext.error("An error occurs during cordova plugin!");
            }
        }
    }
}
