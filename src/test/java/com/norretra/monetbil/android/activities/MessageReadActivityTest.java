/*
 * Opens MessageReadActivity with sender, message and value extras, then checks what it shows, that
 * copying puts the value on the clipboard with a "Copied" toast and finishes, and that back
 * finishes only after a delay. open() runs before each test, so each one gets a freshly created
 * and resumed activity.
 */
package com.norretra.monetbil.android.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.norretra.monetbil.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MessageReadActivityTest {

    MessageReadActivity activity;

    @Before
    public void open() {
        // The value view is expected to show the "value" extra (4821), not the whole "message"
        // text.
        Intent intent = new Intent().putExtra("sender", "MoMo").putExtra("message", "Code 4821 valid").putExtra("value", "4821");
        activity = Robolectric.buildActivity(MessageReadActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheMessageInTheAssetFont() throws Exception {
        // Opening the asset first makes the test fail early with an IOException if the font is not
        // packaged.
        activity.getAssets().open("fonts/OpenSansRegular.ttf").close();
        TextView value = activity.findViewById(R.id.valueText);
        assertEquals("4821", value.getText().toString());
        assertEquals("MoMo", ((TextView) activity.findViewById(R.id.senderText)).getText().toString());
        // Robolectric's typeface shadow keeps the asset path the typeface was made from as its
        // family name.
        assertEquals("fonts/OpenSansRegular.ttf", shadowOf(value.getTypeface()).getFontDescription().getFamilyName());
    }

    @Test
    public void copyPutsTheValueOnTheClipboardAndCloses() {
        RippleView copy = activity.findViewById(R.id.btnCopy);
        // The click is expected to land while ripple frames are drawn, so the loop draws until the
        // activity finishes; the cap of 1000 frames stops a ripple that never completes from
        // hanging the test.
        copy.animateRipple(10, 10);
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 1000 && !activity.isFinishing(); frame++) {
            copy.draw(canvas);
        }
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("4821", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backClosesAfterTheScaleOut() {
        // Back starts the scale-out instead of finishing at once; the activity must finish within
        // one second of main-looper time.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.isFinishing());
    }
}
