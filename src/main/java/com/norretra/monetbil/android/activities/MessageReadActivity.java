/*
 * Screen that shows one received message: navigate copies the sender, message and value strings
 * from a bundle into intent extras, onCreate reads them back and initComponents puts them into the
 * views. Pressing the copy button places the value on the clipboard, shows a toast and leaves;
 * pressing back plays a scale-out animation first. Both exits go through back(), which calls the
 * framework's back handling directly because onBackPressed is overridden to animate.
 */
package com.norretra.monetbil.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.norretra.monetbil.android.R;
import com.norretra.monetbil.android.utils.Tools;
import com.norretra.monetbil.android.utils.TypefaceUtill;

public class MessageReadActivity extends BaseActivity {

    public static final String PACKAGE = "com.norretra.monetbil.android.activities.MessageReadActivity";

    public static void navigate(AppCompatActivity activity, Bundle bundle) {
        Intent intent = new Intent(activity, MessageReadActivity.class);
        // A missing key gives a null extra, which setText later shows as empty text; the same
        // bundle is also passed on as the launch options.
        intent.putExtra("sender", bundle.getString("sender"));
        intent.putExtra("message", bundle.getString("message"));
        intent.putExtra("value", bundle.getString("value"));
        startActivity(activity, intent, bundle);
    }

    private Context context;
    private LinearLayout container;
    private TextView senderText;
    private TextView messageText;
    private EditText valueText;
    private RippleView btnCopy;

    private String sender;
    private String message;
    private String value;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Font override and theme are applied before setContentView so the inflated layout picks
        // them up.
        TypefaceUtill.overrideFont(getApplicationContext(), "SERIF", "fonts/OpenSansRegular.ttf");
        setAppTheme(R.style.Theme_LightBlue_Transparent);
        setContentView(R.layout.monetbil_layout_message_activity);

        context = this;

        // Extras are read before initComponents, which copies these fields into the views.
        sender = getIntent().getStringExtra("sender");
        message = getIntent().getStringExtra("message");
        value = getIntent().getStringExtra("value");

        initComponents();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides any soft keyboard on every return to the screen, as valueText is an editable field
        // that may hold focus.
        hideKeyboard();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        closeActivity();
    }

    /**
     * Calls the superclass back handling directly; going through onBackPressed would re-enter
     * closeActivity and restart the scale-out animation instead of leaving.
     */
    public void back() {
        super.onBackPressed();
    }

    private void initComponents() {
        container = findViewById(R.id.container);

        senderText = findViewById(R.id.senderText);
        messageText = findViewById(R.id.messageText);
        valueText = findViewById(R.id.valueText);
        final TextView btnCopyText = findViewById(R.id.btnCopyText);

        senderText.setTextColor(getResourceColor(android.R.color.white));
        messageText.setTextColor(getResourceColor(android.R.color.white));
        valueText.setTextColor(getResourceColor(android.R.color.white));

        Tools.setTypeface(context, senderText);
        Tools.setTypeface(context, messageText);
        Tools.setTypeface(context, valueText);
        Tools.setTypeface(context, btnCopyText);

        senderText.setText(sender);
        messageText.setText(message);
        valueText.setText(value);

        container.setVisibility(View.VISIBLE);

        btnCopy = findViewById(R.id.btnCopy);
        // Runs after the ripple finishes; it copies the value extra, not the current contents of
        // valueText, so edits made in the field are not copied.
        btnCopy.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                setClipboard(context, value);
                showToast(R.string.copied);
                back();
            }
        });

        startAnimation(container, R.anim.anim_scale_in);
    }


    /**
     * The container is hidden and the activity left only when the scale-out ends, so the animation
     * plays fully before the screen closes.
     */
    public void closeActivity() {
        startAnimation(container, R.anim.anim_scale_out, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animationStart) {
            }

            @Override
            public void onAnimationEnd(Animation animationEnd) {
                container.setVisibility(View.GONE);
                back();
            }

            @Override
            public void onAnimationRepeat(Animation animationRepeat) {
            }
        });
    }
}
