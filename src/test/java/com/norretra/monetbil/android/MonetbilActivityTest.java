/*
 * Robolectric tests that drive the payment widget end to end, starting from
 * PaymentRequest.startPayment in a host activity. They cover the permission answer, the HTTP call
 * to the server run by ApiStub, and the page opened in a Custom Tab or in the WebView fallback.
 * They also send push messages through the GCM listener and operator SMS broadcasts. Each test
 * starts with fresh local broadcasts and an empty Recorder, and the activity is destroyed
 * afterwards unless the test already did it. Tests that wait on the network use until, because
 * Request answers on a worker thread and posts back to the main looper.
 */
package com.norretra.monetbil.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.norretra.monetbil.android.TestHost.*;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.norretra.monetbil.android.activities.MessageReadActivity;
import com.norretra.monetbil.android.activities.WebViewActivity;
import com.norretra.monetbil.android.http.Request;
import com.norretra.monetbil.android.http.RequestCallback;
import com.norretra.monetbil.android.services.CheckPaymentService;
import com.norretra.monetbil.android.services.MonetbilGCMRegistrationIntentService;
import com.norretra.monetbil.android.services.MonetbilInstanceIDListenerService;
import com.norretra.monetbil.android.utils.MonetbilSession;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MonetbilActivityTest {

    /** The app's listener: records each callback it gets. */
    public static class Recorder extends PaymentListener {
        /**
         * Static because the widget is given only the listener class, so the test has no instance
         * to read from; cleared before each test.
         */
        public static final List<String> calls = new ArrayList<String>();

        public Recorder(Context context) {
            super(context);
        }

        @Override
        public void onPaymentSuccess(PaymentResponse response) {
            calls.add("success " + response.getTransaction_UUID());
        }

        @Override
        public void onPaymentFailed(PaymentResponse response) {
            calls.add("failed " + response.getTransaction_UUID());
        }

        @Override
        public void onPaymentCancelled(PaymentResponse response) {
            calls.add("cancelled " + response.getTransaction_UUID());
        }

        @Override
        public void onPaymentWidgetClosed() {
            calls.add("closed");
        }
    }

    @ClassRule
    public static ApiStub api = new ApiStub();
    static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    static final int DENIED = PackageManager.PERMISSION_DENIED;
    static final String CALL = Manifest.permission.CALL_PHONE;
    static final String SMS = Manifest.permission.RECEIVE_SMS;

    /**
     * Set by startWidget or by a test; destroy checks activity to see whether a test left it
     * alive.
     */
    ActivityController<MonetbilActivity> controller;
    MonetbilActivity activity;

    @Before
    public void clear() {
        // Receivers registered by the previous test's activity would otherwise still get this
        // test's pushes.
        newProcess();
        Recorder.calls.clear();
    }

    @After
    public void destroy() {
        // Skipped for tests that already ended through finishAndDestroy.
        if (activity != null && !activity.isDestroyed()) {
            controller.destroy();
        }
    }

    /** Starts the widget as an app does, through PaymentRequest.startPayment. */
    void startWidget(int amount) {
        // The host's recorded start intent is used to build the widget by hand, because
        // Robolectric does not start it on its own.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // An amount of 500 is accepted by the server, while 0 is refused, as
        // widgetRefusalOpensNoPage shows.
        PaymentRequest request = new PaymentRequest("KEY").setAmount(amount).setPhonenumber("237670000000").setItem_ref("ITEM-1");
        request.setPayment_listener(Recorder.class);
        request.startPayment(host);
        controller = Robolectric.buildActivity(MonetbilActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        activity = controller.get();
        // Takes off the first activity the widget starts during setup, so later checks see only
        // what follows.
        shadowOf(activity).getNextStartedActivity();
    }

    void answerPermissions(String[] permissions, int[] results) {
        // Calls the permission callback directly with request code 1, then idles so that any work
        // it posts runs.
        activity.onRequestPermissionsResult(1, permissions, results);
        idle();
    }

    void finishAndDestroy() {
        // One second of looper time lets delayed finishing work run before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void startPaymentOpensTheWidgetWhichAsksForPermissions() {
        startWidget(500);
        PaymentRequest request = activity.getIntent().getParcelableExtra(PaymentRequest.PACKAGE);
        assertEquals("KEY", request.getService_key());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.monetbil_container).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.monetbil_layout_no_internet).getVisibility());
        // The widget asks for RECEIVE_SMS, READ_SMS and CALL_PHONE in this order.
        assertArrayEquals(new String[]{SMS, Manifest.permission.READ_SMS, CALL},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        TextView noInternet = activity.findViewById(R.id.textView);
        assertEquals("fonts/OpenSansRegular.ttf", shadowOf(noInternet.getTypeface()).getFontDescription().getFamilyName());
    }

    @Test
    public void registrationTokenReachesThePaymentPage() throws Exception {
        startWidget(500);
        // Registration runs synchronously, and the token it stores must end up as a query
        // parameter on the page the widget opens.
        Robolectric.buildIntentService(MonetbilGCMRegistrationIntentService.class).handleIntent();
        String token = MonetbilSession.getString(activity, MonetbilGCMRegistrationIntentService.MONETBIL_GCM_TOKEN);
        assertFalse(token.isEmpty());
        until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("?platform=android&token=" + token));
    }

    @Test
    public void tokenRefreshRunsTheRegistrationAgain() {
        // A token refresh only starts the registration intent service, which is read back from the
        // application's started services.
        Robolectric.buildService(MonetbilInstanceIDListenerService.class).create().startCommand(0, 1);
        Intent registration = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MonetbilGCMRegistrationIntentService.class.getName(), registration.getComponent().getClassName());
    }

    @Test
    public void permissionAnswerSetsOnlyTheFlagsOfGrantedPermissions() {
        startWidget(500);
        Context context = RuntimeEnvironment.getApplication();
        // READ_SMS granted with RECEIVE_SMS denied leaves the SMS flag off, so that flag follows
        // RECEIVE_SMS only.
        answerPermissions(new String[]{SMS, Manifest.permission.READ_SMS, CALL}, new int[]{DENIED, GRANTED, GRANTED});
        assertTrue(MonetbilSession.canCallPhone(context));
        assertFalse(MonetbilSession.canReadSMS(context));
        answerPermissions(new String[]{SMS, CALL}, new int[]{GRANTED, DENIED});
        assertFalse(MonetbilSession.canCallPhone(context));
        assertTrue(MonetbilSession.canReadSMS(context));
        // An empty answer clears both flags, so permissions missing from an answer count as not
        // granted.
        answerPermissions(new String[0], new int[0]);
        assertFalse(MonetbilSession.canCallPhone(context));
        assertFalse(MonetbilSession.canReadSMS(context));
    }

    @Test
    public void withoutARequestThePermissionAnswerClosesTheWidget() {
        // Built with no intent and so with no PaymentRequest extra; the permission answer then
        // finishes the widget.
        controller = Robolectric.buildActivity(MonetbilActivity.class).setup();
        activity = controller.get();
        answerPermissions(new String[0], new int[0]);
        finishAndDestroy();
    }

    @Test
    public void widgetSuccessOpensThePageInTheWebViewFallback() throws Exception {
        startWidget(500);
        // Answering grants nothing, yet the widget still goes on to call the API.
        answerPermissions(new String[0], new int[0]);
        until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The payment id is the second space-separated word of the last line the server printed.
        String id = api.recorded.get(api.recorded.size() - 1).split(" ")[1];
        assertTrue(api.recorded.contains("recorded " + id + " {amount=500, phone=237670000000, item_ref=ITEM-1, service_key=KEY}"));
        // The token part is empty because no registration ran in this test.
        String url = "https://api.monetbil.com/pay/" + id + "?platform=android&token=";
        assertEquals(url, page.getDataString());
        // Building WebViewActivity from the captured intent checks that it loads exactly that URL
        // with JavaScript on.
        Activity webActivity = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        ViewGroup content = webActivity.findViewById(android.R.id.content);
        // The WebView is the only child of the content frame, since onCreate sets it as the whole
        // content view.
        WebView webView = (WebView) content.getChildAt(0);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void widgetRefusalOpensNoPage() throws Exception {
        startWidget(0);
        answerPermissions(new String[0], new int[0]);
        until(() -> api.recorded.contains("refused amount must be a whole number above 0"));
        // The server prints its refusal line before the reply reaches the widget; the sleep and
        // the idle let the callback run, so a page opened by mistake would show up.
        Thread.sleep(500);
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void unknownHostReachesTheCallback() throws Exception {
        startWidget(500);
        final List<Boolean> unknownHost = new ArrayList<Boolean>();
        Request request = new Request(activity);
        request.setMethod("POST");
        // Names under the reserved .invalid domain never resolve, so the lookup fails with
        // UnknownHostException.
        request.setUrl("https://unknown.monetbil.invalid/widget");
        request.addParam("amount", 500);
        request.setCallback(new RequestCallback() {
            @Override
            public void run() {
                unknownHost.add(requestBundle.getBoolean("unknownHostException"));
            }
        });
        request.execute();
        until(() -> !unknownHost.isEmpty());
        assertTrue(unknownHost.get(0));
    }

    @Test
    public void customTabOpensThePageAndComingBackClosesTheWidget() throws Exception {
        // Registers one package that handles http views and offers the Custom Tabs service, so it
        // is found as the tab provider and the widget opens a tab instead of the WebView.
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Main");
        ComponentName tabs = new ComponentName("com.example.browser", "com.example.browser.Tabs");
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addDataScheme("http");
        org.robolectric.shadows.ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(browser);
        packages.addIntentFilterForActivity(browser, view);
        packages.addServiceIfNotPresent(tabs);
        packages.addIntentFilterForService(tabs, new IntentFilter("android.support.customtabs.action.CustomTabsService"));
        startWidget(500);
        answerPermissions(new String[0], new int[0]);
        until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent tab = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("com.example.browser", tab.getPackage());
        assertTrue(tab.getDataString().startsWith("https://api.monetbil.com/pay/"));
        // Pausing and resuming after the tab has opened counts as the user coming back, which
        // makes the widget finish and report closed.
        controller.pause().resume();
        finishAndDestroy();
        assertEquals("[closed]", Recorder.calls.toString());
    }

    @Test
    public void backClosesTheWidget() {
        startWidget(500);
        activity.onBackPressed();
        finishAndDestroy();
        assertEquals("[closed]", Recorder.calls.toString());
    }

    @Test
    public void dialMessageQueuesTheCheckAndDialsTheCode() {
        startWidget(500);
        answerPermissions(new String[]{CALL}, new int[]{GRANTED});
        // With CALL_PHONE granted, a dial push stores P1 for the payment check and starts a call
        // to the USSD code, with '#' encoded as %23 in the tel URI.
        push("action", MonetbilActivity.ACTION_DIAL, "paymentId", "P1", "channel_ussd", "*126#");
        Intent call = started(Intent.ACTION_CALL);
        assertEquals("tel:*126%23", call.getDataString());
        assertEquals("P1", CheckPaymentService.getTransaction(activity).optString(CheckPaymentService.PAYMENT_ID));

        // With the permission withdrawn, the same push starts no call.
        answerPermissions(new String[]{CALL}, new int[]{DENIED});
        push("action", MonetbilActivity.ACTION_DIAL, "paymentId", "P1", "channel_ussd", "*126#");
        assertNull(started(Intent.ACTION_CALL));
    }

    @Test
    public void checkPaymentMessageReachesTheListener() {
        startWidget(500);
        answerPermissions(new String[0], new int[0]);
        push("action", MonetbilActivity.ACTION_DIAL, "paymentId", "P1", "channel_ussd", "*126#");
        // The dial push comes first so that P1 is the stored transaction; a status of 1 then
        // reaches the listener as success for T1.
        push("action", MonetbilActivity.ACTION_CHECK_PAYMENT, "paymentId", "P1", "response", checkResponse("done", 1));
        assertEquals("[success T1]", Recorder.calls.toString());
    }

    @Test
    public void closeMessageBringsTheWidgetBack() throws Exception {
        startWidget(500);
        push("action", MonetbilActivity.ACTION_CLOSE);
        Application application = RuntimeEnvironment.getApplication();
        // The close push restarts the widget with CLEAR_TOP; with singleTop in the manifest, the
        // running instance gets the intent instead of a new one.
        Intent back = started(MonetbilActivity.class.getName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        ActivityInfo info = application.getPackageManager().getActivityInfo(back.getComponent(), 0);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, info.launchMode);
    }

    /** GSM 7-bit packing of plain letters, digits and spaces. */
    static byte[] septets(String text) {
        // Rounds n septets up to whole bytes: 4 letters take 28 bits, so (28 + 7) / 8 = 4 bytes.
        byte[] packed = new byte[(text.length() * 7 + 7) / 8];
        for (int i = 0; i < text.length(); i++) {
            int bit = i * 7, value = text.charAt(i);
            // The low bits of the character go into the byte where its 7-bit slot starts, and the
            // cast drops the bits shifted past bit 7.
            packed[bit / 8] |= (byte) (value << (bit % 8));
            // An offset of 0 or 1 still leaves room for all 7 bits; from 2 up the high bits spill
            // over. For i = 1 the slot starts at bit 7: the byte keeps 1 bit and value >> 1 fills
            // the next byte.
            if (bit % 8 > 1) {
                packed[bit / 8 + 1] |= (byte) (value >> (8 - bit % 8));
            }
        }
        return packed;
    }

    /** An SMS-DELIVER PDU from an alphanumeric sender. */
    static byte[] pdu(String sender, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0);
        pdu.write(4);
        // The address length counts semi-octets of the packed sender: "MoMo" is 28 bits, so (28 +
        // 3) / 4 = 7.
        pdu.write((sender.length() * 7 + 3) / 4);
        pdu.write(0xD0);
        pdu.write(septets(sender), 0, septets(sender).length);
        pdu.write(new byte[]{0, 0, 0x62, 0x21, 0x61, 0x21, 0, 0, 0}, 0, 9);
        // The user data length counts septets, that is characters, not bytes.
        pdu.write(text.length());
        pdu.write(septets(text), 0, septets(text).length);
        return pdu.toByteArray();
    }

    static void sms(String sender, String text) {
        // Carries the PDU under "pdus", as SMS_RECEIVED broadcasts do, so the widget's registered
        // receiver parses it.
        Intent received = new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[]{pdu(sender, text)});
        RuntimeEnvironment.getApplication().sendBroadcast(received);
        idle();
    }

    String smsOpened() {
        Intent next = started(MessageReadActivity.class.getName());
        // Joins the three extras as sender|message|value so a single assert compares them.
        return next == null ? null : next.getStringExtra("sender") + "|" + next.getStringExtra("message") + "|" + next.getStringExtra("value");
    }

    @Test
    public void operatorSmsOpensTheMessageScreen() {
        startWidget(500);
        answerPermissions(new String[]{SMS}, new int[]{GRANTED});
        sms("MoMo", "Code 4821 valid");
        // Before the dial-and-read push no sender is stored, so even a matching SMS opens nothing.
        assertNull("no sender kept yet", smsOpened());
        push("action", MonetbilActivity.ACTION_DIAL_AND_READ_SMS, "paymentId", "P1", "channel_ussd", "*126#",
                "sms.sender", "MoMo", "sms.regex", "[0-9]{4}");
        sms("Other", "Code 4821 valid");
        assertNull("another sender", smsOpened());
        sms("MoMo", "No code here");
        assertNull("text the regex does not match", smsOpened());
        // The sender is matched without regard to case, since "MOMO" passes for "MoMo", and value
        // is the regex match "4821".
        sms("MOMO", "Code 4821 valid");
        assertEquals("MOMO|Code 4821 valid|4821", smsOpened());
    }
}
