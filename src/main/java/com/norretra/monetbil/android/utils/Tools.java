/*
 * Small stateless helpers for reading streams, checking a leading character, setting asset fonts
 * on text views and formatting grouped numbers.
 */
package com.norretra.monetbil.android.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Tools {


    public static String inputStreamToString(InputStream inputStream) {

        // Returns "" for a null stream or on any read error. Each line is followed by '\r' in
        // place of its own terminator, so "a\nb" becomes "a\rb\r".
        String text = "";
        try {
            if (null != inputStream) {
                BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));
                StringBuffer result = new StringBuffer();
                String line;
                while ((line = rd.readLine()) != null) {
                    result.append(line);
                    result.append('\r');
                }
                rd.close();
                text = result.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }


    /**
     * Compares only the first character: checkJSON("[1]", "[") is true, while null or empty input,
     * or a firstChar longer than one character, gives false.
     */
    public static Boolean checkJSON(String json, String firstChar) {


        if (json == null || json.length() <= 0) {
            return false;
        }

        String firstCharUsed = json.substring(0, 1);

        if (firstCharUsed.equals(firstChar)) {
            return true;
        }

        return false;

    }



    public static void setTypeface(Context context,TextView v){
        setTypeface(context,v,"fonts/OpenSansRegular.ttf");
    }

    public static void setTypeface(Context context,TextView v, String fontname){
        Typeface tf = Typeface.createFromAsset(context.getAssets(), fontname);
        v.setTypeface(tf);
    }

    /**
     * Grouping follows the default locale, so 1234567 becomes "1,234,567" in an English locale.
     */
    public static String formatString(int value) {
        return String.format("%,d", value);
    }


}
