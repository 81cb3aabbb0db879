/*
 * Base activity holding helpers shared by the library's screens: starting activities without
 * crashing on a rejected launch, theme-aware color lookup, clipboard copy across API levels,
 * centered long toasts, one tracked progress dialog, soft-keyboard hiding, theme setup and
 * resource animations. The only shared state is the dialog field, which getProgessDialog replaces
 * and hideProgessDialog dismisses, so calling the getter first dismisses any dialog still showing.
 */
package com.norretra.monetbil.android.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.norretra.monetbil.android.utils.AppUtill;
import com.norretra.monetbil.android.utils.Debugger;

public class BaseActivity extends AppCompatActivity {
    public static final String PACKAGE = "com.norretra.monetbil.android.activities.BaseActivity";

    /**
     * The bundle is passed as the launch options argument of ActivityCompat.startActivity; an
     * IllegalArgumentException from the launch is only logged, so the caller gets no signal that
     * nothing was started.
     */
    public static void startActivity(AppCompatActivity activity, Intent intent, Bundle bundle) {
        try {
            ActivityCompat.startActivity(activity, intent, bundle);
        } catch (IllegalArgumentException e) {
            Debugger.printStackTrace(e);
        }
    }

    public ProgressDialog dialog;

    public int getResourceColor(int id) {
        // Android M (API 23) added the theme-aware getColor overload; older versions fall back to
        // the single-argument form, which ignores the theme.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            return getResources().getColor(id, getTheme());
        } else {
            return getResources().getColor(id);
        }
    }

    @SuppressWarnings("deprecation")
    public void setClipboard(Context context, String text) {
        // From Honeycomb (API 11) on, the content clipboard takes a labelled plain-text ClipData;
        // earlier versions only offer the text clipboard's setText.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData.newPlainText("Monetbil", text);
            clipboard.setPrimaryClip(clip);
        } else {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        }
    }

    /**
     * Long toast centered on screen; the int overload below does the same for a string resource
     * id.
     */
    public void showToast(String text) {
        Toast toast = Toast.makeText(BaseActivity.this, text, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public void showToast(int text) {
        Toast toast = Toast.makeText(BaseActivity.this, text, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Dismisses the previously returned dialog before building a new one, so at most one tracked
     * dialog is left showing; the caller still sets its text and calls show.
     */
    public ProgressDialog getProgessDialog(Context context) {
        hideProgessDialog();
        dialog = new ProgressDialog(context);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public void hideProgessDialog() {
        try {
            // instanceof is false for null, so this does nothing before the first dialog exists;
            // any exception from dismissing is ignored.
            if (dialog instanceof ProgressDialog) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Request to hide keyboard
     */
    public void hideKeyboard() {
        View view = this.getCurrentFocus();
        // Nothing happens when no view has focus, since the window token comes from the focused
        // view.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Set the theme for this activity.
     *
     * @param theme identifier for the theme
     */
    public void setAppTheme(int theme) {
        AppUtill.onActivityCreateSetTheme(this, theme);
    }

    /**
     * Start the animation passed
     *
     * @param view      view to be animated
     * @param animation animation id
     */
    public void startAnimation(View view, int animation) {
        startAnimation(view, animation, null);
    }

    /**
     * Start the animation passed
     *
     * @param view                 view to be animated
     * @param animation            animation id
     * @param animationEndListener optional animation listener
     */
    public void startAnimation(View view, int animation, Animation.AnimationListener animationEndListener) {

        final Animation anim = AnimationUtils.loadAnimation(this, animation);
        if (animationEndListener != null) {
            anim.setAnimationListener(animationEndListener);
        }
        view.startAnimation(anim);
    }

}
