package com.evrania.sdk.common.utils;

import android.util.Log;

/**
 * The SDK's log wrapper over android.util.Log. Needs no Context and is safe from any thread.
 * It must not consult R2SDKAPI.getInstance(): R2SDKAPI's constructor logs through it.
 * Errors are always logged; debug and info lines only when R2LoggerHelper turns debug on
 * or the tag is made loggable (adb shell setprop log.tag.R2SDK DEBUG).
 */
public class R2Logger {
    public static final String TAG = "R2SDK";

    private static boolean isVerbose(String tag) {
        return R2LoggerHelper.getInstance().isDebugOn() || Log.isLoggable(tag, Log.DEBUG);
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (isVerbose(tag)) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (isVerbose(tag)) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
