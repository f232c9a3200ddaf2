/*
 * Stand-in for the Helpshift SDK's support Log: writes to the Android log.
 */
package com.helpshift.support;

public class Log {
    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
