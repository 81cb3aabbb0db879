/*
 * Activity between the plugin and MonetbilActivity. It builds a PaymentRequest from the launching
 * intent, starts the payment screen and relays the returned extras back as its own result. The
 * plugin therefore gets one result carrying transaction, item_ref, payment_ref, msisdn, amount and
 * statut.
 */
package cordova.plugin.monetbilpayment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norretra.monetbil.android.MonetbilActivity;
import com.norretra.monetbil.android.PaymentRequest;

public class PaymentActivity extends Activity {
    private static final int REQUEST_SINGLE_PAYMENT = 1;
    static final int PICK_SUCCESS = 1900;
    private static final int REQUEST_PAYMENT = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String serviceKey = getIntent().getStringExtra("serviceKey");
        // A missing "amount" extra reads as 0.
        int amount = getIntent().getIntExtra("amount", 0);
        PaymentRequest paiementRequest = new PaymentRequest(serviceKey);
        paiementRequest.setAmount(amount);
        // MonetbilPaymentListener is registered by class; its callbacks set the result extras read
        // in onActivityResult.
        paiementRequest.setPayment_listener(MonetbilPaymentListener.class);
        Intent intent = new Intent(this, MonetbilActivity.class);
        intent.putExtra(PaymentRequest.PACKAGE, paiementRequest);
        startActivityForResult(intent, REQUEST_SINGLE_PAYMENT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A result with another request code, or with a result code other than OK or CANCELED, is
        // ignored, and this activity stays open.
        if (REQUEST_SINGLE_PAYMENT == requestCode) {
            if (resultCode == RESULT_OK) {
                // The component class on this intent plays no part in delivering the result; the
                // plugin reads only its extras.
                Intent resultIntent = new Intent(this, MonetbilPayment.class);
                String transaction_UUID = intent.getStringExtra("transaction");
                String item_ref = intent.getStringExtra("item_ref");
                String payment_ref = intent.getStringExtra("payment_ref");
                String msisdn = intent.getStringExtra("msisdn");
                int amount = intent.getIntExtra("amount", 0);
                boolean statut = intent.getBooleanExtra("statut", false);

                resultIntent.putExtra("transaction", transaction_UUID);
                resultIntent.putExtra("item_ref", item_ref);
                resultIntent.putExtra("payment_ref", payment_ref);
                resultIntent.putExtra("msisdn", msisdn);
                resultIntent.putExtra("amount", amount);
                resultIntent.putExtra("statut", statut);
                setResult(RESULT_OK, resultIntent);
                finish();
            } else if (resultCode == RESULT_CANCELED) {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }
}
