/*
 * Turns JSON payment data, either a single object or an array, into PaymentResponse objects and
 * leaves the field mapping to PaymentResponse.populate.
 */
package com.norretra.monetbil.android.utils;

import com.norretra.monetbil.android.PaymentResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Parser {

    public static class PaymentResult {

        /**
         * Builds one PaymentResponse per array element, in order. An element that raises
         * JSONException is skipped after its stack trace is printed, so the list can be shorter
         * than the array. An empty array gives an empty list.
         */
        public static List<PaymentResponse> parse(JSONArray jPayments) {
            List<PaymentResponse> payments = new ArrayList<>();
            for (int i = 0; i < jPayments.length(); i++) {
                JSONObject jPayment = null;
                try {
                    jPayment = jPayments.getJSONObject(i);
                    PaymentResponse payment = new PaymentResponse();
                    payment.populate(jPayment);
                    payments.add(payment);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return payments;
        }

        public static PaymentResponse parse(JSONObject jPayment) {
            PaymentResponse payment = new PaymentResponse();
            payment.populate(jPayment);
            return payment;
        }
    }
}
