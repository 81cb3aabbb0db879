package com.norretra.monetbil.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.norretra.monetbil.android.services.MonetbilGCMListenerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

/** What the tests need of the Android host beyond Robolectric. */
public class TestHost {

    /** A new application per test: the local broadcasts start anew with it, as in a new process. */
    public static void newProcess() {
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void until(Callable<Boolean> done) throws Exception {
        boolean met = done.call();
        for (int i = 0; i < 500 && !met; i++) {
            Thread.sleep(20);
            idle();
            met = done.call();
        }
        assertTrue(met);
    }

    /** Takes the started activities until one for this class name or action comes, or null. */
    public static Intent started(String classOrAction) {
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (classOrAction.equals(next.getAction())
                    || next.getComponent() != null && next.getComponent().getClassName().equals(classOrAction)) {
                return next;
            }
        }
        return null;
    }

    /** Delivers a push message through the GCM listener, as GCM does. */
    public static void push(String... keysAndValues) {
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "000000000000");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            message.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        Robolectric.buildService(MonetbilGCMListenerService.class, message).create().startCommand(0, 1);
        idle();
    }

    public static String checkResponse(String message, int status) {
        return "{\"message\":\"" + message + "\",\"transaction\":{\"transaction_UUID\":\"T1\",\"amount\":\"500\","
                + "\"fee\":\"0\",\"revenue\":\"0\",\"status\":\"" + status + "\",\"msisdn\":\"237670000000\",\"item_ref\":\"ITEM-1\"}}";
    }
}
