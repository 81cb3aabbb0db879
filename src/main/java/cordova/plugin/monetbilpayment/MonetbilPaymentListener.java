/*
 * Payment listener bound to an Activity. On success or failure it copies the PaymentResponse
 * fields into that activity's intent and finishes it with RESULT_OK, so the caller receives them
 * as result extras. Both outcomes use the same extras and result code, and only the "statut"
 * extra, taken from isSuccess(), tells them apart. Closing the widget only logs.
 */
package cordova.plugin.monetbilpayment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.norretra.monetbil.android.PaymentListener;
import com.norretra.monetbil.android.PaymentResponse;

public class MonetbilPaymentListener extends PaymentListener {
    static final int PICK_SUCCESS = 1900;
    /**
     * The constructor casts the given Context to Activity, so a context that is not an Activity
     * throws ClassCastException.
     */
    private Activity context;

    public MonetbilPaymentListener(Context context) {
        super(context);
        this.context = (Activity) context;
    }


    @Override
    public void onPaymentSuccess(PaymentResponse paymentResponse) {
        super.onPaymentSuccess(paymentResponse);
        Log.d("listener", "onPaymentSuccess");
        String transaction_UUID = paymentResponse.getTransaction_UUID();
        String item_ref = paymentResponse.getItem_ref();
        String payment_ref = paymentResponse.getPayment_ref();
        String msisdn = paymentResponse.getMsisdn();
        int amount = paymentResponse.getAmount();
        boolean statut = paymentResponse.isSuccess();
        // The inherited getIntent() provides the intent that gets these extras and is then passed
        // to setResult.
        Intent resultIntent = getIntent();
        resultIntent.putExtra("transaction", transaction_UUID);
        resultIntent.putExtra("item_ref", item_ref);
        resultIntent.putExtra("payment_ref", payment_ref);
        resultIntent.putExtra("msisdn", msisdn);
        resultIntent.putExtra("amount", amount);
        resultIntent.putExtra("statut", statut);
        // RESULT_OK is sent here, so PaymentActivity relays the extras, and the plugin reads
        // "statut" to pick its callback.
        this.context.setResult(Activity.RESULT_OK, resultIntent);
        this.context.finish();

    }

    @Override
    public void onPaymentFailed(PaymentResponse paymentResponse) {
        super.onPaymentFailed(paymentResponse);
        Log.d("listener", "onPaymentFailed");
        String transaction_UUID = paymentResponse.getTransaction_UUID();
        String item_ref = paymentResponse.getItem_ref();
        String payment_ref = paymentResponse.getPayment_ref();
        String msisdn = paymentResponse.getMsisdn();
        int amount = paymentResponse.getAmount();
        boolean statut = paymentResponse.isSuccess();
        Intent resultIntent = getIntent();
        resultIntent.putExtra("transaction", transaction_UUID);
        resultIntent.putExtra("item_ref", item_ref);
        resultIntent.putExtra("payment_ref", payment_ref);
        resultIntent.putExtra("msisdn", msisdn);
        resultIntent.putExtra("amount", amount);
        resultIntent.putExtra("statut", statut);
        // Failure uses RESULT_OK as well; if it used RESULT_CANCELED, PaymentActivity would drop
        // these extras.
        this.context.setResult(Activity.RESULT_OK, resultIntent);
        this.context.finish();
    }

    @Override
    public void onPaymentWidgetClosed() {
        // Sets no result and does not finish the activity.
        super.onPaymentWidgetClosed();
        Log.d("listener", "onPaymentWidgetClosed");

    }
}
