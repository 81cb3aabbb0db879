/*
 * Checks that CheckPaymentService keeps a queued payment id with its listener's class name, and
 * that a check response either calls that listener and clears the queue or leaves both alone.
 * Recorder writes each call it gets into a static list.
 */
package com.norretra.monetbil.android.services;

import static com.norretra.monetbil.android.TestHost.checkResponse;
import static org.junit.Assert.*;

import android.content.Context;

import com.norretra.monetbil.android.MonetbilActivityTest.Recorder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CheckPaymentServiceTest {

    Context context = RuntimeEnvironment.getApplication();

    @Before
    public void clear() {
        // The list is static, so it is emptied before each test to keep earlier calls out of the
        // asserts.
        Recorder.calls.clear();
    }

    String queuedId() {
        // The null default makes this return null when no id is queued.
        return CheckPaymentService.getTransaction(context).optString(CheckPaymentService.PAYMENT_ID, null);
    }

    @Test
    public void responseCallsTheStoredListenerAndClearsTheQueue() {
        CheckPaymentService.queue(context, Recorder.class.getName(), "P1");
        // Status -1 reaches the listener as "cancelled T1" and status 0, below, as "failed T1";
        // both clear the queue.
        CheckPaymentService.response(context, "P1", checkResponse("done", -1));
        assertNull(queuedId());
        CheckPaymentService.queue(context, Recorder.class.getName(), "P2");
        CheckPaymentService.response(context, "P2", checkResponse("done", 0));
        assertEquals("[cancelled T1, failed T1]", Recorder.calls.toString());
        assertNull(queuedId());
    }

    @Test
    public void pendingKeepsTheTransactionQueued() {
        CheckPaymentService.queue(context, Recorder.class.getName(), "P1");
        // A "payment pending" message keeps the id queued and calls nothing, so a later response
        // can still settle it.
        CheckPaymentService.response(context, "P1", checkResponse("payment pending", 0));
        assertEquals("P1", queuedId());
        assertTrue(Recorder.calls.isEmpty());
    }

    @Test
    public void aResponseThatIsNoObjectOrAListenerThatIsMissingCallsNothing() {
        CheckPaymentService.queue(context, Recorder.class.getName(), "P1");
        // Wrapped in a JSON array the response is no object, so the id stays queued.
        CheckPaymentService.response(context, "P1", "[" + checkResponse("done", 1) + "]");
        assertEquals("P1", queuedId());
        // A listener class that cannot be found is skipped without an exception reaching the test.
        CheckPaymentService.queue(context, "com.example.NoSuchListener", "P2");
        CheckPaymentService.response(context, "P2", checkResponse("done", 1));
        assertTrue(Recorder.calls.isEmpty());
    }
}
