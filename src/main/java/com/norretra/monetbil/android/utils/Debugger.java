/*
 * Wraps android.util.Log so that every call, including stack-trace printing, does nothing until a
 * global static flag is turned on; the flag is process-wide and starts off.
 */
package com.norretra.monetbil.android.utils;

import android.util.Log;

public class Debugger
{
    /**
     * Every logging method reads this; it starts false, so nothing is logged until
     * setDebugModeEnabled(true) is called.
     */
    private static boolean debugMode = false;

    public static boolean isDebugModeEnabled()
    {
        return debugMode;
    }

    public static void setDebugModeEnabled(boolean status)
    {
        debugMode = status;
    }

    public static void debug(String tag, String msg)
    {
        if ( debugMode )
        {
            Log.d(tag, msg);
        }
    }

    /**
     * The boolean, int and long overloads turn the value into its text form and log it at debug
     * level.
     */
    public static void debug(String tag, boolean msg)
    {
        if ( debugMode )
        {
            Log.d(tag, Boolean.toString(msg));
        }
    }

    public static void debug(String tag, int msg)
    {
        if ( debugMode )
        {
            Log.d(tag, Integer.toString(msg));
        }
    }

    public static void debug(String tag, long msg)
    {
        if ( debugMode )
        {
            Log.d(tag, Long.toString(msg));
        }
    }


    public static void info(String tag, String msg)
    {
        if ( debugMode )
        {
            Log.i(tag, msg);
        }
    }

    public static void error(String tag, String msg)
    {
        if ( debugMode )
        {
            Log.e(tag, msg);
        }
    }

    /**
     * Prints to standard error through printStackTrace, not through Log, and only while the flag
     * is on.
     */
    public static void printStackTrace(Exception e)
    {
        if ( debugMode )
        {
            e.printStackTrace();
        }
    }
}
