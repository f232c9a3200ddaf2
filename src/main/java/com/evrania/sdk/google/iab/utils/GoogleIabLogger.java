/*
 * Three static methods send a message to Android's Log at debug, info or error level, all under
 * one tag.
 */
package com.evrania.sdk.google.iab.utils;

import android.util.Log;

import com.evrania.sdk.google.iab.R2GoogleIabApi;

/**
 * Logger of the Google in-app billing module, gated by R2GoogleIabApi.IS_GOOGLE_IAB_DEBUG_ON.
 */
public class GoogleIabLogger {

    private static final String TAG = "R2GoogleIab";

    public static void d(String msg) {
        if (R2GoogleIabApi.IS_GOOGLE_IAB_DEBUG_ON) {
            // String.valueOf turns a null msg into the text "null", so Log is never handed a null
            // message.
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        if (R2GoogleIabApi.IS_GOOGLE_IAB_DEBUG_ON) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        if (R2GoogleIabApi.IS_GOOGLE_IAB_DEBUG_ON) {
            Log.e(TAG, String.valueOf(msg));
        }
    }
}
