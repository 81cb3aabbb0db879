/*
 * Each test wraps a bare AppCompatActivity in CordovaInterfaceImpl and initializes the plugin with
 * it; execute() writes every plugin result into one string. pay() walks a payment down the chain
 * the plugin starts, host to PaymentActivity to MonetbilActivity, building each from the intent
 * its parent started for a result, then hands each result back up by hand, since Robolectric only
 * records started activities.
 */
package cordova.plugin.monetbilpayment;

import static com.norretra.monetbil.android.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AppCompatActivity;

import com.norretra.monetbil.android.ApiStub;
import com.norretra.monetbil.android.MonetbilActivity;
import com.norretra.monetbil.android.activities.WebViewActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * The example: a Cordova app's call of makePayment, with Cordova's own CordovaInterfaceImpl doing
 * Cordova's part, and the payment run through the SDK against the Monetbil API stand-in and a push
 * message. It prints what reaches the JavaScript callback.
 */
@RunWith(RobolectricTestRunner.class)
public class MakePaymentExampleTest {

    /**
     * As a ClassRule, one ApiStub serves every test in the class.
     */
    @ClassRule
    public static ApiStub api = new ApiStub();
    AppCompatActivity host;
    CordovaInterfaceImpl cordova;
    MonetbilPayment plugin;
    StringBuilder callback = new StringBuilder();

    @Before
    public void cordovaApp() {
        newProcess();
        host = Robolectric.buildActivity(AppCompatActivity.class).get();
        cordova = new CordovaInterfaceImpl(host);
        plugin = new MonetbilPayment();
        // Only the Cordova interface is given; the web view and preferences stay null.
        plugin.privateInitialize("MonetbilPayment", cordova, null, null);
    }

    boolean execute(String action, String... args) throws Exception {
        // The strings become a JSON array, e.g. ("KEY", "500") gives ["KEY","500"]; overriding
        // sendPluginResult catches results here instead of passing them to a web view.
        return plugin.execute(action, new JSONArray(java.util.Arrays.asList(args)), new CallbackContext("MonetbilPayment1", null) {
            @Override
            public void sendPluginResult(PluginResult result) {
                // A string message is appended as it is, any other through getMessage, after
                // "success " for status OK or "error " otherwise.
                callback.append(result.getStatus() == PluginResult.Status.OK.ordinal() ? "success " : "error ")
                        .append(result.getMessageType() == PluginResult.MESSAGE_TYPE_STRING ? result.getStrMessage() : result.getMessage());
            }
        });
    }

    /** makePayment, then the payment as the server reports it with this status. */
    String pay(int status) throws Exception {
        assertTrue(execute("makePayment", "KEY", "500"));
        IntentForResult forPayment = shadowOf(host).getNextStartedActivityForResult();
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, forPayment.intent).setup().get();
        IntentForResult forWidget = shadowOf(payment).getNextStartedActivityForResult();
        MonetbilActivity widget = Robolectric.buildActivity(MonetbilActivity.class, forWidget.intent).setup().get();
        // Granting CALL_PHONE for request 1 lets the widget go on to start WebViewActivity, which
        // until() waits for.
        widget.onRequestPermissionsResult(1, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        until(() -> started(WebViewActivity.class.getName()) != null);
        // The dial push carries the USSD code; the check-payment push after it carries the
        // server's answer with the given status, and the widget finishes on it.
        push("action", MonetbilActivity.ACTION_DIAL, "paymentId", "P1", "channel_ussd", "*126#");
        push("action", MonetbilActivity.ACTION_CHECK_PAYMENT, "paymentId", "P1", "response", checkResponse("done", status));
        assertTrue(widget.isFinishing());
        shadowOf(payment).receiveResult(forWidget.intent, shadowOf(widget).getResultCode(), shadowOf(widget).getResultIntent());
        assertTrue(payment.isFinishing());
        // As CordovaActivity does, the host hands the activity's result on to Cordova.
        cordova.onActivityResult(forPayment.requestCode, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        System.out.println(callback);
        return callback.toString();
    }

    @Test
    public void paidReachesTheSuccessCallback() throws Exception {
        // Status 1 gives success with amount and msisdn; status 0, below, gives error with only
        // success, transaction and item_ref.
        assertEquals("success {\"success\":true,\"transaction\":\"T1\",\"item_ref\":\"ITEM-1\",\"amount\":500,\"msisdn\":\"237670000000\"}", pay(1));
    }

    @Test
    public void failedReachesTheErrorCallback() throws Exception {
        assertEquals("error {\"success\":false,\"transaction\":\"T1\",\"item_ref\":\"ITEM-1\"}", pay(0));
    }

    @Test
    public void argumentErrors() throws Exception {
        // An amount of 0 is refused through the error callback while execute still returns true
        // and no payment activity starts; an unknown action makes execute return false.
        assertTrue(execute("makePayment", "KEY", "0"));
        assertEquals("error Expected one non-empty string argument.", callback.toString());
        assertNull(shadowOf(host).getNextStartedActivityForResult());
        assertFalse(execute("refund", "KEY", "500"));
    }
}
