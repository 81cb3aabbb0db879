package com.norretra.monetbil.android.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import java.lang.reflect.Field;

public class TypefaceUtill {

    /**
     * Replaces the typeface held by the named static field of Typeface (for example "SERIF") with
     * the asset font. A failure is only logged.
     */
    public static void overrideFont(Context context, String defaultFontNameToOverride, String customFontFileNameInAssets) {
        try {
            Typeface customFontTypeface = Typeface.createFromAsset(context.getAssets(), customFontFileNameInAssets);
            Field defaultFontTypefaceField = Typeface.class.getDeclaredField(defaultFontNameToOverride);
            defaultFontTypefaceField.setAccessible(true);
            defaultFontTypefaceField.set(null, customFontTypeface);
        } catch (Exception e) {
            Debugger.printStackTrace(e);
        }
    }

    public static void setFont(Context context, TextView textView, String fontname) {
        Tools.setTypeface(context, textView, fontname);
    }
}
