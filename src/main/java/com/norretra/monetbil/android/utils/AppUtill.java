/*
 * Theme helpers that turn a color attribute into an opaque color and apply a theme to a context.
 */
package com.norretra.monetbil.android.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;

public class AppUtill {

    public static int getColor(Context context, int idColor) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(idColor, typedValue, true);
        int color = typedValue.data;
        // Only the low 24 RGB bits are kept, so alpha is dropped: data 0x80FF0000 becomes
        // "#FF0000", which parses back to opaque 0xFFFF0000.
        return Color.parseColor(String.format("#%06X", 0xFFFFFF & color));
    }

    public static void onActivityCreateSetTheme(Context act, int theme) {
        act.setTheme(theme);
    }
}
