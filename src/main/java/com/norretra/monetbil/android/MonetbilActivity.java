/*
 * Runs a payment screen. onCreate reads a PaymentRequest from the launching intent, registers
 * local broadcast receivers, builds a Custom Tabs intent and asks for SMS and phone permissions.
 * The permission result stores what was granted in MonetbilSession, then either starts GCM
 * registration or, without Play services, broadcasts START_PAYMENT_RECEIVE straight away, which
 * runs onStartPayment. onStartPayment POSTs the request fields to the widget endpoint and opens
 * the returned payment URL in a Custom Tab. After that, NOTIFICATION_RECEIVE broadcasts drive USSD
 * dialing, SMS matching, payment checks or closing, and onDestroy reports the close to the
 * caller's PaymentListener.
 */
package com.norretra.monetbil.android;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norretra.monetbil.android.activities.BaseActivity;
import com.norretra.monetbil.android.activities.MessageReadActivity;
import com.norretra.monetbil.android.http.Request;
import com.norretra.monetbil.android.http.RequestCallback;
import com.norretra.monetbil.android.receivers.IncomingSmsReceiver;
import com.norretra.monetbil.android.services.CheckPaymentService;
import com.norretra.monetbil.android.services.MonetbilGCMRegistrationIntentService;
import com.norretra.monetbil.android.utils.CustomTabActivityHelper;
import com.norretra.monetbil.android.utils.Debugger;
import com.norretra.monetbil.android.utils.MonetbilSession;
import com.norretra.monetbil.android.utils.TypefaceUtill;
import com.norretra.monetbil.android.utils.WebviewFallback;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class MonetbilActivity extends BaseActivity implements CustomTabActivityHelper.ConnectionCallback
{

    /**
     * Local broadcast actions: NOTIFICATION_RECEIVE feeds onNotificationReceived, SMS_RECEIVE
     * feeds onIncomingSmsReceived and START_PAYMENT_RECEIVE triggers onStartPayment.
     */
    public static final String NOTIFICATION_RECEIVE = "com.norretra.monetbil.android.NOTIFICATION_RECEIVE";
    public static final String SMS_RECEIVE = "com.norretra.monetbil.android.SMS_RECEIVE";
    public static final String PAYMENT_PENDING = "payment pending";
    public static final String START_PAYMENT_RECEIVE = "com.norretra.monetbil.android.START_PAYMENT_RECEIVE";

    /**
     * The {service_key} placeholder is replaced by the request's service key in onStartPayment, so
     * a key abc123 makes the path end in /widget/v2.1/abc123.
     */
    public static final String PAYMENT_WIDGET_ENDPOINT = "https://api.monetbil.com/widget/v2.1/{service_key}";
    public static final String CHECK_PAYMENT_ENDPOINT = "https://api.monetbil.com/payment/v1/checkPayment";

    /**
     * This same activity, assigned in onCreate before initComponents so that the receivers and
     * session calls have a Context to use.
     */
    private MonetbilActivity context;
    private ProgressBar progressBarView;
    private LinearLayout layout_no_internet;

    private CustomTabsIntent customTabsIntent;
    private CustomTabsIntent.Builder intentBuilder;
    private CustomTabActivityHelper customTabActivityHelper;

    /**
     * Requested together in requestPermissions. onRequestPermissionsResult maps a granted
     * CALL_PHONE to the call flag and a granted RECEIVE_SMS to the SMS flag.
     */
    private String[] permissions = new String[]{
            Manifest.permission.RECEIVE_SMS,
            Manifest.permission.READ_SMS,
            Manifest.permission.CALL_PHONE
    };
    private static final int REQUEST_PERMISSIONS_CODE = 1;

    /**
     * Overwritten from the latest notification's extras by onNotificationReceived. sms_sender and
     * sms_regex are set only by a dial-and-read-SMS action, and onIncomingSmsReceived needs them.
     */
    String action, payment_id, payment_status, payment_flow,
            payment_channel_ussd, payment_channel_name, payment_channel, sms_sender, sms_regex;

    /**
     * Values of the notification's action extra that select the branch in onNotificationReceived.
     */
    public static final String ACTION_DIAL = "com.norretra.monetbil.android.action.dial";
    public static final String ACTION_DIAL_AND_READ_SMS = "com.norretra.monetbil.android.action.dial&sms";
    public static final String ACTION_CHECK_PAYMENT = "com.norretra.monetbil.android.action.checkpayment";
    public static final String ACTION_CLOSE = "com.norretra.monetbil.android.action.close";

    private String payment_url;
    private Request request;
    private LinearLayout container;
    private PaymentRequest paymentRequest;

    /**
     * Together these make onResume close the widget when the user comes back after the Custom Tab
     * was opened. Opening the tab pauses this activity, so the next resume sees both flags set.
     */
    private boolean paused = false;
    private boolean opened = false;

    public static final String PACKAGE = "com.norretra.monetbil.android.MonetbilActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Null when the launching intent lacks the extra, and onStartPayment then closes the
        // widget instead of paying.
        paymentRequest = getIntent().getParcelableExtra(PaymentRequest.PACKAGE);

        TypefaceUtill.overrideFont(getApplicationContext(), "SERIF", "fonts/OpenSansRegular.ttf");
        setAppTheme(R.style.Theme_LightBlue_Transparent);

        setContentView(R.layout.monetbil_layout_activity);

        this.context = this;

        // Debug output is switched on here for every session, whatever debug_mode the request
        // carries.
        Debugger.setDebugModeEnabled(true);
        // Order matters. Receivers must be registered and the Custom Tabs helper built before
        // requestPermissions, because the permission result can lead to onStartPayment, which uses
        // customTabsIntent. onStart also needs the helper.
        initComponents();
        initWidget();
        requestPermissions();
    }

    @Override
    public void onCustomTabsConnected() {

    }

    @Override
    public void onCustomTabsDisconnected() {

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Bound here and unbound in onStop, so the Custom Tabs connection follows the visible
        // lifetime.
        customTabActivityHelper.bindCustomTabsService(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Set when the activity leaves the foreground, for example when the Custom Tab opens over
        // it.
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a resume that follows a pause counts, so the first onResume after onCreate does
        // nothing. If a tab had been opened, returning here means the user left the payment page,
        // and the widget slides out and finishes.
        if(paused){
            paused = false;
            if(opened){
                opened = false;
                closeWidget();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        customTabActivityHelper.unbindCustomTabsService(this);
    }

    @Override
    public void onBackPressed() {
        // Back does not finish at once: closeWidget plays the slide-out and finishes when it ends.
        closeWidget();
    }

    /**
     * super is not called, so nothing, not even view state, is saved into outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    private BroadcastReceiver mPaymentListenerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showToast("mPaymentListenerReceiver");
            PaymentResponse paymentResponse  = intent.getParcelableExtra("paymentResponse");
            paymentResponse.isSuccess();
            Debugger.debug("mPaymentListenerReceiver", "onReceive");
        }
    };

    /**
     * Fired by START_PAYMENT_RECEIVE, which startGCMRegistration sends when Play services are
     * missing.
     */
    private BroadcastReceiver mStartPaymentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onStartPayment();
        }
    };

    private BroadcastReceiver mNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onNotificationReceived(intent);
        }
    };

    /**
     * Fired by SMS_RECEIVE broadcasts.
     */
    private BroadcastReceiver mIncomingSmsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onIncomingSmsReceived(intent);
        }
    };

    private BroadcastReceiver mCloseWidgetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // LocalBroadcastManager hands receivers the application context, not an activity, so
            // NEW_TASK is needed to start this activity. CLEAR_TOP drops activities stacked above
            // it.
            Intent _intent = new Intent(context, MonetbilActivity.class);
            _intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            _intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(_intent);
        }
    };

    @Override
    protected void onDestroy()
    {
        // request stays null until onStartPayment runs.
        if (request != null && request instanceof Request)
        {
            request.cancel();
        }

        if (mPaymentListenerReceiver != null)
        {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(mPaymentListenerReceiver);
        }

        if (mStartPaymentReceiver != null)
        {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(mStartPaymentReceiver);
        }

        if (mNotificationReceiver != null)
        {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(mNotificationReceiver);
        }

        if (mIncomingSmsReceiver != null)
        {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(mIncomingSmsReceiver);
        }

        if (mCloseWidgetReceiver != null)
        {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(mCloseWidgetReceiver);
        }
        // The instanceof test also excludes null. The listener is a new instance made by
        // reflection from the stored class name, so the class needs a constructor taking exactly a
        // Context. A missing name, class or constructor, or a failed cast, is swallowed, and the
        // close callback is then skipped.
        if(paymentRequest instanceof  PaymentRequest){
            String payment_listener_name  = paymentRequest.getPayment_listener();
            try{
                Class payment_listener_class = Class.forName(payment_listener_name);
                Constructor constructor = payment_listener_class.getDeclaredConstructor(Context.class);
                PaymentListener paymentListener = (PaymentListener) constructor.newInstance(this);
                paymentListener.onPaymentWidgetClosed();

            }catch(Exception e){}

        }

        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Both flags are reset to false first, so no grant from an earlier run stays stored. Each
        // granted entry then sets its flag: granting CALL_PHONE and denying RECEIVE_SMS stores
        // call true and SMS false. Here permissions is the parameter, which shadows the field.
        if (requestCode == REQUEST_PERMISSIONS_CODE) {
            MonetbilSession.canCallPhone(context, false);
            MonetbilSession.canReadSMS(context, false);

            for(int i=0; i<grantResults.length; i++){
                int status = grantResults[i];
                if (permissions[i].equals(Manifest.permission.CALL_PHONE) && status == PackageManager.PERMISSION_GRANTED) {
                    MonetbilSession.canCallPhone(context, true);
                }

                if (permissions[i].equals(Manifest.permission.RECEIVE_SMS) && status == PackageManager.PERMISSION_GRANTED) {
                    MonetbilSession.canReadSMS(context, true);
                }
            }

            // Runs whatever was granted, so the payment flow starts even when every permission was
            // denied.
            startGCMRegistration();
        }
    }

    private void onIncomingSmsReceived(Intent intent)
    {
        // Incoming SMS are ignored until the SMS flag is stored and a dial-and-read-SMS
        // notification has set a sender.
        if (!MonetbilSession.canReadSMS(context)){
            return;
        }

        if(sms_sender == null || sms_sender.isEmpty()){
            return;
        }

        Map<String, String> sms = IncomingSmsReceiver.RetrieveMessages(intent);
        if(sms == null){
            return;
        }
        for (Map.Entry<String, String> entry : sms.entrySet()) {
            String sender  = entry.getKey();
            String message = entry.getValue();

            // The sender match ignores case, and group(0) is the whole first match. For example, a
            // regex of six digits on "Code 123456 valid" gives 123456.
            if(sender != null && sender.equalsIgnoreCase(sms_sender)){
                Pattern pattern  = Pattern.compile(sms_regex);
                Matcher matcher  = pattern.matcher(message);
                if(matcher.find()){
                    String value = matcher.group(0);
                    Bundle bundle = new Bundle();
                    bundle.putString("sender", sender);
                    bundle.putString("message", message);
                    bundle.putString("value", value);

                    Debugger.debug("SMS-Sender", sender);
                    Debugger.debug("SMS-Message", message);
                    Debugger.debug("SMS-Value", value);

                    // Only the first matching message opens MessageReadActivity, and the break
                    // skips the rest of the broadcast.
                    MessageReadActivity.navigate(context, bundle);
                    break;
                }
            }

        }
    }

    public void onNotificationReceived(Intent intent)
    {
        // All fields are overwritten on every notification, so they hold the latest push's values.
        Bundle extras = intent.getExtras();
        payment_id = extras.getString("paymentId");
        payment_status = extras.getString("status");
        payment_flow = extras.getString("flow");
        payment_channel_ussd = extras.getString("channel_ussd");
        payment_channel_name = extras.getString("channel_name");
        payment_channel = extras.getString("channel");
        action = extras.getString("action");

        Debugger.debug("onNotificationReceived", action);

        // Both dial actions queue CheckPaymentService with the listener class name and payment id,
        // then dial the channel's USSD code. The SMS variant also stores the sender and regex that
        // onIncomingSmsReceived needs. Both rely on paymentRequest being set.
        if(action.equals(MonetbilActivity.ACTION_DIAL)){
            CheckPaymentService.queue(context, paymentRequest.getPayment_listener(), payment_id);
            dialUSSDCode(payment_channel_ussd);

        }else if(action.equals(MonetbilActivity.ACTION_DIAL_AND_READ_SMS)){
            sms_sender = extras.getString("sms.sender");
            sms_regex  = extras.getString("sms.regex");
            CheckPaymentService.queue(context, paymentRequest.getPayment_listener(), payment_id);
            dialUSSDCode(payment_channel_ussd);

        }else if(action.equals(MonetbilActivity.ACTION_CHECK_PAYMENT)){
            // A check-payment push passes the server's response string to CheckPaymentService for
            // this payment id.
            String payment_response = extras.getString("response");
            CheckPaymentService.response(context, payment_id, payment_response);

        }else if(action.equals(MonetbilActivity.ACTION_CLOSE)){
            // Re-broadcasts ACTION_CLOSE locally, which reaches mCloseWidgetReceiver.
            sendLocalBroadcast(this, new Intent(ACTION_CLOSE));
        }
    }

    public void closeWidget() {
        // Needs container from initComponents. The activity finishes only when the slide-out
        // animation ends.
        startAnimation(container, R.anim.slide_bottom_out, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                container.setVisibility(LinearLayout.GONE);
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public void startGCMRegistration()
    {
        // With Play services, registration runs in MonetbilGCMRegistrationIntentService. Without
        // them that step is skipped and the payment starts directly through START_PAYMENT_RECEIVE.
        if(this.checkPlayServices()){
            MonetbilGCMRegistrationIntentService.startService(context);
        }else{
            sendLocalBroadcast(this, new Intent(START_PAYMENT_RECEIVE));
        }
    }

    /**
     * Static and needing only a Context. Local broadcasts reach only receivers registered in this
     * process.
     */
    public static void sendLocalBroadcast(Context context, Intent intent){
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public boolean checkPlayServices()
    {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this.context) == ConnectionResult.SUCCESS;
    }

    public void requestPermissions()
    {
        ActivityCompat.requestPermissions(this.context, this.permissions, REQUEST_PERMISSIONS_CODE);
    }

    public void dialUSSDCode(String ussdCode)
    {
        // Does nothing when the stored call flag is false. The code is URI-encoded so that #
        // survives in the tel: URI, for example *126# becomes *126%23.
        if(!MonetbilSession.canCallPhone(context)){
            return;
        }

        String encodedText = Uri.encode(ussdCode);
        Intent call = new Intent(android.content.Intent.ACTION_CALL);
        call.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        call.setData(Uri.parse("tel:" + encodedText));
        try {
            context.startActivity(call);
        } catch (SecurityException e) {
            Debugger.printStackTrace(e);
        }
    }

    private void initComponents()
    {
        // Each of these registrations is undone in onDestroy.
        LocalBroadcastManager.getInstance(context).registerReceiver(mStartPaymentReceiver, new IntentFilter(START_PAYMENT_RECEIVE));
        LocalBroadcastManager.getInstance(context).registerReceiver(mNotificationReceiver, new IntentFilter(NOTIFICATION_RECEIVE));
        LocalBroadcastManager.getInstance(context).registerReceiver(mIncomingSmsReceiver, new IntentFilter(SMS_RECEIVE));
        LocalBroadcastManager.getInstance(context).registerReceiver(mCloseWidgetReceiver, new IntentFilter(ACTION_CLOSE));

        container = findViewById(R.id.monetbil_container);
        progressBarView = findViewById(R.id.monetbil_progressBarView);
        layout_no_internet = findViewById(R.id.monetbil_layout_no_internet);

        TextView textView = findViewById(R.id.textView);
        TypefaceUtill.setFont(context, textView, "fonts/OpenSansRegular.ttf");

        // Both status views start hidden. onStartPayment shows the progress bar, and its callback
        // swaps to the no-internet layout on an unknown-host failure.
        progressBarView.setVisibility(View.GONE);
        layout_no_internet.setVisibility(View.GONE);
        startAnimation(container, R.anim.slide_bottom_in);
    }

    private void initWidget() {
        customTabActivityHelper = new CustomTabActivityHelper();
        customTabActivityHelper.setConnectionCallback(this);

        // The builder takes the helper's session; the service itself is bound later, in onStart.
        intentBuilder = new CustomTabsIntent.Builder(customTabActivityHelper.getSession());

        intentBuilder.setToolbarColor(getResourceColor(R.color.colorprimary));
        intentBuilder.setSecondaryToolbarColor(getResourceColor(R.color.colorprimary));
        intentBuilder.setShowTitle(false);
        intentBuilder.enableUrlBarHiding();
        customTabsIntent = intentBuilder.build();
        customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

    }

    private void onStartPayment()
    {
        // Without a request there is nothing to pay, so the widget closes.
        if (paymentRequest == null) {
            closeWidget();
            return;
        }
        // Resets the views so that a retry after a no-internet result shows progress again.
        progressBarView.setVisibility(View.VISIBLE);
        layout_no_internet.setVisibility(View.GONE);

        request = new Request(this);
        request.setMethod("POST");
        request.setUrl(PAYMENT_WIDGET_ENDPOINT.replace("{service_key}", this.paymentRequest.getService_key()));

        // amount is an int. The rest are strings, and fields the caller never set are passed as
        // null.
        request.addParam("amount", this.paymentRequest.getAmount());
        request.addParam("phone", this.paymentRequest.getPhonenumber());
        request.addParam("locale", this.paymentRequest.getLocale());
        request.addParam("country", this.paymentRequest.getCountry());
        request.addParam("currency", this.paymentRequest.getCurrency());
        request.addParam("item_ref", this.paymentRequest.getItem_ref());
        request.addParam("payment_ref", this.paymentRequest.getPayment_ref());
        request.addParam("user", this.paymentRequest.getUser());
        request.addParam("first_name", this.paymentRequest.getFirst_name());
        request.addParam("last_name", this.paymentRequest.getLast_name());
        request.addParam("email", this.paymentRequest.getEmail());
        request.addParam("return_url", this.paymentRequest.getReturn_url());
        request.addParam("notify_url", this.paymentRequest.getNotify_url());
        request.addParam("logo", this.paymentRequest.getLogo());

        request.setCallback(new RequestCallback() {
            @Override
            public void run() {
                // An unknown-host failure counts as no connectivity: progress is hidden and the
                // no-internet layout shown, with no retry here.
                if(requestBundle.getBoolean("unknownHostException")){
                    progressBarView.setVisibility(View.GONE);
                    layout_no_internet.setVisibility(View.VISIBLE);
                    return;
                }

                // The stored GCM token is appended as a query parameter, so a payment_url P
                // becomes P?platform=android&token=T.
                String gcm_registration_token = MonetbilSession.getString(context, MonetbilGCMRegistrationIntentService.MONETBIL_GCM_TOKEN);

                try {
                    // A parse error or a missing success or payment_url key goes to the catch and
                    // is only logged.
                    JSONObject jsonResponse = new JSONObject(requestResponse);
                    boolean status = jsonResponse.getBoolean("success");
                    payment_url = jsonResponse.getString("payment_url")
                            + "?platform=android"
                            + "&token=" + gcm_registration_token;

                    Debugger.debug("payment_url", payment_url);

                    // The URL is built before success is checked, but a tab opens only when
                    // success is true.
                    if(status){
                        Uri uri = Uri.parse(payment_url);
                        // mayLaunchUrl hints the tab to preload before openCustomTab launches it,
                        // with WebviewFallback passed as the fallback.
                        customTabActivityHelper.mayLaunchUrl(uri, null, null);
                        CustomTabActivityHelper.openCustomTab(context, customTabsIntent, uri, new WebviewFallback());
                        // Arms onResume to close the widget after the next pause and resume.
                        opened = true;
                    }

                } catch (Exception e) {
                    Debugger.printStackTrace(e);
                }

            }
        });
        // The callback above runs only after this call completes the request.
        request.execute();
    }

}
