/*
 * Tests the helpers: stream reading and first-character checks in Tools, values MonetbilSession
 * keeps for the app, Debugger's on/off switch, and the progress dialog and color helpers of
 * BaseActivity and AppUtill.
 */
package com.norretra.monetbil.android.utils;

import static org.junit.Assert.*;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.norretra.monetbil.android.R;
import com.norretra.monetbil.android.activities.BaseActivity;
import com.norretra.monetbil.android.activities.MessageReadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void toolsReadStreamsAndCheckTheFirstCharacter() {
        // Each line read comes back ending in "\r", the last one too: "a\nb" gives "a\rb\r"; a
        // null stream gives an empty string.
        assertEquals("a\rb\r", Tools.inputStreamToString(new ByteArrayInputStream("a\nb".getBytes())));
        assertEquals("", Tools.inputStreamToString(null));
        // checkJSON is true only when the text starts with the given prefix; empty or null text
        // gives false.
        assertTrue(Tools.checkJSON("[1]", "["));
        assertFalse(Tools.checkJSON("{}", "["));
        assertFalse(Tools.checkJSON("", "{"));
        assertFalse(Tools.checkJSON(null, "{"));
    }

    @Test
    public void sessionKeepsValuesUntilCleared() {
        Context context = RuntimeEnvironment.getApplication();
        // A key never saved reads back as an empty string, not null.
        assertEquals("", MonetbilSession.getString(context, "MONETBIL_GCM_TOKEN"));
        MonetbilSession.save(context, "MONETBIL_GCM_TOKEN", "t");
        // With a boolean canCallPhone stores the flag; without one it reads it back.
        MonetbilSession.canCallPhone(context, true);
        assertTrue(MonetbilSession.canCallPhone(context));
        MonetbilSession.remove(context, "MONETBIL_GCM_TOKEN");
        assertEquals("", MonetbilSession.getString(context, "MONETBIL_GCM_TOKEN"));
        // clearSettings also resets canCallPhone to false.
        MonetbilSession.clearSettings(context);
        assertFalse(MonetbilSession.canCallPhone(context));
    }

    @Test
    public void debuggerLogsOnlyInDebugMode() {
        Debugger.setDebugModeEnabled(false);
        Debugger.debug("HelpersTest", "hidden");
        Debugger.setDebugModeEnabled(true);
        Debugger.debug("HelpersTest", "shown");
        // Only the message sent while debug mode was on reaches the log, at DEBUG level.
        assertEquals(1, ShadowLog.getLogsForTag("HelpersTest").size());
        assertEquals(Log.DEBUG, ShadowLog.getLogsForTag("HelpersTest").get(0).type);
    }

    @Test
    public void progressDialogIsReplacedAndThemeColorsResolve() {
        // Built without an intent, MessageReadActivity serves here only as a BaseActivity.
        BaseActivity activity = Robolectric.buildActivity(MessageReadActivity.class).setup().get();
        ProgressDialog first = activity.getProgessDialog(activity);
        first.show();
        // Asking again dismisses the dialog that is showing and hands back a new one.
        ProgressDialog second = activity.getProgessDialog(activity);
        assertFalse(first.isShowing());
        assertNotSame(first, second);
        // The theme's colorPrimary attribute resolves to the same color as the colorprimary
        // resource.
        assertEquals(activity.getResourceColor(R.color.colorprimary), AppUtill.getColor(activity, android.support.v7.appcompat.R.attr.colorPrimary));
    }
}
