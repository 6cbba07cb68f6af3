/*
 * Vitamio logging helpers share one tag and format printf-style messages, falling back to the raw
 * text when arguments are missing. Only d writes straight to android.util.Log; the others go
 * through Utils with a false flag.
 */
package com.zenrerel.videocore;

import com.zenrerel.utils.Utils;

import java.util.MissingFormatArgumentException;

public class Log
{
    public static final String TAG = "Vitamio[Player]";

    public static void i(String msg, Object... args)
    {
        final boolean debug = false;
        try
        {
        	// With msg "%s=%s" and one argument, String.format throws
        	// MissingFormatArgumentException, and the catch logs that exception and then msg
        	// unformatted.
        	Utils.Log(debug, TAG, String.format(msg, args));
        } catch (MissingFormatArgumentException e)
        {
            Utils.Log(debug, TAG, "vitamio.Log" + e);
            Utils.Log(debug, TAG, msg);
        }
    }

    public static void d(String msg, Object... args)
    {
        try
        {
           android.util.Log.d(TAG, String.format(msg, args));
        } catch (MissingFormatArgumentException e)
        {
            Utils.LogE(false, TAG, "vitamio.Log" + e);
            android.util.Log.d(TAG, msg);
        }
    }

    public static void e(String msg, Object... args)
    {
        try
        {
    		Utils.LogE(false, TAG, String.format(msg, args));
        } catch (MissingFormatArgumentException e)
        {
            Utils.LogE(false, TAG, "vitamio.Log" + e);
            Utils.LogE(false, TAG, msg);
        }
    }

    /**
     * Only the throwable's toString is appended, not its stack trace.
     */
    public static void e(String msg, Throwable t)
    {
    	Utils.LogE(false, TAG, msg + " " + t);
    }
}
