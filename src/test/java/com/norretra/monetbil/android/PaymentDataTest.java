/*
 * Checks the payment data classes without the widget. It covers how PaymentResponse.populate reads
 * a response object and how Parser.PaymentResult turns an object or an array into responses. It
 * also checks that PaymentRequest and PaymentResponse survive a Parcel round trip field by field.
 * response builds one valid response and changes or drops a single transaction key, so each test
 * varies only what it checks.
 */
package com.norretra.monetbil.android;

import static org.junit.Assert.*;

import android.os.Parcel;
import android.os.Parcelable;

import com.norretra.monetbil.android.utils.Parser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PaymentDataTest {

    static JSONObject response(String key, String value) throws Exception {
        // Every value is a JSON string, so populate must turn "500" into the int 500 and "1" into
        // true.
        JSONObject transaction = new JSONObject().put("transaction_UUID", "T1").put("amount", "500").put("fee", "10")
                .put("revenue", "490").put("status", "1").put("notify", "1").put("receipt_sent", "1").put("api_call", "1").put("testmode", "1");
        // Passing null drops the key, to test a missing field.
        if (value == null) {
            transaction.remove(key);
        } else {
            transaction.put(key, value);
        }
        return new JSONObject().put("message", "done").put("transaction", transaction);
    }

    @Test
    public void statusDecidesTheOutcome() throws Exception {
        // Index i gives the expected flags: "1" is success only, "0" failed only, "-1" cancelled
        // only, and "2" none of the three.
        String[] statuses = {"1", "0", "-1", "2"};
        for (int i = 0; i < statuses.length; i++) {
            PaymentResponse payment = new PaymentResponse().populate(response("status", statuses[i]));
            // The status text is the assert message, so a failure names its case.
            assertEquals(statuses[i], i == 0, payment.isSuccess());
            assertEquals(statuses[i], i == 1, payment.isFailed());
            assertEquals(statuses[i], i == 2, payment.isCancelled());
        }
    }

    @Test
    public void onlyTheString1MakesAFlagTrue() throws Exception {
        PaymentResponse payment = new PaymentResponse().populate(response("status", "1"));
        assertTrue(payment.isNotify() && payment.isReceipt_sent() && payment.isApi_call() && payment.isTestmode());
        // Both "true" and "0" give false.
        assertFalse(new PaymentResponse().populate(response("notify", "true")).isNotify());
        assertFalse(new PaymentResponse().populate(response("testmode", "0")).isTestmode());
    }

    @Test
    public void aResponseWithoutTransactionChangesOnlyMessage1() throws Exception {
        PaymentResponse payment = new PaymentResponse().populate(response("status", "1"));
        // A second populate without a transaction object keeps the earlier fields and changes only
        // message1.
        payment.populate(new JSONObject().put("message", "payment pending"));
        assertEquals("payment pending", payment.getMessage1());
        assertEquals("T1", payment.getTransaction_UUID());
        assertEquals(500, payment.getAmount());
        assertTrue(payment.isSuccess());
    }

    @Test
    public void aMissingFeeOrADecimalAmountStillGivesTheOutcome() throws Exception {
        PaymentResponse payment = new PaymentResponse().populate(response("fee", null));
        assertEquals(0, payment.getFee());
        assertTrue(payment.isSuccess());
        // "1500.00" still gives 1500, so a decimal string does not break the amount.
        assertEquals(1500, new PaymentResponse().populate(response("amount", "1500.00")).getAmount());
    }

    @Test
    public void parserReadsObjectsAndSkipsOtherElements() throws Exception {
        assertEquals("T1", Parser.PaymentResult.parse(response("status", "1")).getTransaction_UUID());
        // The string element is skipped, so the third element becomes index 1 of the result.
        JSONArray payments = new JSONArray().put(response("status", "1")).put("not an object").put(response("status", "0"));
        List<PaymentResponse> parsed = Parser.PaymentResult.parse(payments);
        assertEquals(2, parsed.size());
        assertTrue(parsed.get(1).isFailed());
    }

    /** Gives every public field a value of its own, parcels the object and compares each field. */
    static <T extends Parcelable> void roundTrip(T original, Parcelable.Creator<T> creator) throws Exception {
        // Counts instance fields so each gets its own value: if the third field is a String named
        // x it gets "x3", and an int there would get 3.
        int n = 0;
        Field[] fields = original.getClass().getFields();
        for (Field field : fields) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            n++;
            if (field.getType() == String.class) {
                field.set(original, field.getName() + n);
            } else if (field.getType() == int.class) {
                field.setInt(original, n);
            } else {
                // Booleans are flipped from their current value, so the copy cannot match just by
                // keeping a default.
                field.setBoolean(original, !field.getBoolean(original));
            }
        }
        Parcel parcel = Parcel.obtain();
        original.writeToParcel(parcel, 0);
        // Rewinds to the start so createFromParcel reads what was just written.
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        // Static fields are compared as well; they hold the same value on both sides.
        for (Field field : fields) {
            assertEquals(field.getName(), field.get(original), field.get(copy));
        }
    }

    @Test
    public void parcelsKeepEveryField() throws Exception {
        // The request is built with a key, but every instance field is overwritten before
        // parceling anyway.
        roundTrip(new PaymentRequest("KEY"), PaymentRequest.CREATOR);
        roundTrip(new PaymentResponse(), PaymentResponse.CREATOR);
    }
}
