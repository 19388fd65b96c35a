package cn.rallatra.mforce.utils;

import android.util.Log;

/**
 * The app's log: every line goes to the Android log under the caller's tag.
 */
public final class Logger
{

    private Logger()
    {
    }

    public static void debug(String tag, String message)
    {
        Log.d(tag, String.valueOf(message));
    }

    public static void info(String tag, String message)
    {
        Log.i(tag, String.valueOf(message));
    }

    public static void warn(String tag, String message)
    {
        Log.w(tag, String.valueOf(message));
    }

    public static void warn(String tag, String message, Throwable throwable)
    {
        Log.w(tag, String.valueOf(message), throwable);
    }

    public static void error(String tag, String message)
    {
        Log.e(tag, String.valueOf(message));
    }

    public static void error(String tag, String message, Throwable throwable)
    {
        Log.e(tag, String.valueOf(message), throwable);
    }

    /**
     * Marks the start of a signed-in session in the log.
     */
    public static void onUserLoggedIn()
    {
        Log.i("Logger", "user logged in");
    }
}
