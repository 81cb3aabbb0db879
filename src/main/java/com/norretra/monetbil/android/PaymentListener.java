/*
 * Base class for the caller's payment callbacks. MonetbilActivity creates it by reflection from a
 * stored class name, through the constructor that takes one Context, and subclasses override the
 * no-op hooks they need.
 */
package com.norretra.monetbil.android;

import android.content.Context;
import android.content.Intent;

public abstract class PaymentListener {

    private Context context;
    private Intent intent;

    public PaymentListener(Context context){
        this.context = context;
        this.intent = new Intent();
    }

    public final Context getContext(){
        return this.context;
    }

    public final Intent getIntent(){
        return this.intent;
    }

    /**
     * The one Intent is reused, so extras put on getIntent() beforehand travel with this launch.
     * NEW_TASK lets a non-activity context start cls.
     */
    public final void startActivity(Class cls){
        intent.setClass(context, cls);
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    public void onPaymentSuccess(PaymentResponse paymentResponse) {}

    public void onPaymentFailed(PaymentResponse paymentResponse) {}

    public void onPaymentCancelled(PaymentResponse paymentResponse) {}

    public void onPaymentWidgetClosed() {}
}
