/*
 * Reads meta-data values declared on the application entry of the app manifest, fetched through
 * PackageManager with GET_META_DATA. The string reader falls back to an int read, so numeric
 * values can still be returned as text. The int reader returns -1 when the lookup chain fails. The
 * named getters apply these readers to fixed keys, and a few add defaults or compare against flag
 * values.
 */
package com.evrania.sdk.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

public class MetadataHelper {

    /**
     * MetaData名
     *
     * @param context
     * @param name
     * @return
     */
    public static String getMetadataAsStringByName(Context context, String name) {
        if (context == null || TextUtils.isEmpty(name)) {
            return null;
        }

        String val = null;
        try {
            PackageManager pm = context.getPackageManager();
            if (pm == null) {
                return null;
            }
            ApplicationInfo aif = pm.getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (aif == null) {
                return null;
            }

            Bundle bundle = aif.metaData;
            if (bundle == null) {
                return null;
            }
            // try to get the value as a String
            val = bundle.getString(name);
            // if empty, consider it as an int
            if (TextUtils.isEmpty(val)) {
                // Bundle.getInt gives 0 for a missing key, so only positive ints are converted; 0
                // or a negative number leaves val empty and the method returns null.
                int ival = bundle.getInt(name);
                // if the int is valid, then convert to the str
                if (ival > 0) {
                    R2Logger.i(name + " is considered as an integer");
                    val = "" + ival;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(val)) {
            return null;
        }

        return val;
    }

    public static int getMetadataAsIntByName(Context context, String name) {
        if (context == null || TextUtils.isEmpty(name)) {
            return -1;
        }

        // -1 covers a bad argument, a missing PackageManager, ApplicationInfo or bundle, and
        // exceptions. A missing key instead gives 0 from Bundle.getInt.
        int val = -1;

        try {
            PackageManager pm = context.getPackageManager();
            if (pm == null) {
                return -1;
            }
            ApplicationInfo aif = pm.getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (aif == null) {
                return -1;
            }

            Bundle bundle = aif.metaData;
            if (bundle == null) {
                return -1;
            }
            //------try to get the value as an integer
            val = bundle.getInt(name);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return val;
    }

    /**
     * game id, R2_GAME_ID
     *
     * @param context
     * @return
     */
    public static String getGameId(Context context) {
        // Always a numeric string: for example "0" when the key is absent, or "-1" when the lookup
        // failed.
        return "" + getMetadataAsIntByName(context, "R2_GAME_ID");
    }

    /**
     * 渠道
     *
     * @param context
     * @return
     */
    public static String getChannelId(Context context) {
        String channelId = getMetadataAsStringByName(context, "R2_CHANNEL_ID");
        if (TextUtils.isEmpty(channelId)) {
            // Used whenever the key is missing or empty.
            channelId = "Google Play";// default channel
        }
        return channelId;
    }

    /**
     * operation platform "R2_OP_PLATFORM"
     *
     * @param context
     * @return
     */
    public static String getOpPlatform(Context context) {
        return getMetadataAsStringByName(context, "R2_OP_PLATFORM");
    }


    /**
     * 判断当前游戏是不是新游戏
     *
     * @param context
     * @return
     */
    public static boolean isNewGame(Context context) {
        int newGameFlag = getMetadataAsIntByName(context, "R2_NEW_GAME_FLAG");
        // Uses the same key as isGZNPGame; only the exact value 200 counts, so at most one of the
        // two can be true.
        return newGameFlag == 200;
    }

    /**
     * 判断当前游戏是不是GZNP游戏
     *
     * @param context
     * @return
     */
    public static boolean isGZNPGame(Context context) {
        int NPGameFlag = getMetadataAsIntByName(context, "R2_NEW_GAME_FLAG");
        // True only for the exact value 1000 of R2_NEW_GAME_FLAG.
        return NPGameFlag == 1000;
    }

    public static String getGameTrackFlag(Context context) {
        return getMetadataAsStringByName(context, "R2_TRACK_FLAG");
    }

    /*
     * user terms URL
     */
    public static String getUserTermsUrl(Context context) {
        return getMetadataAsStringByName(context, "R2_USER_TERMS_URL");
    }

    /*
     * facebook 的应用id
     */
    public static String getFacebookApplicationId(Context context) {
        // A purely numeric value comes back as its decimal text through the int fallback in
        // getMetadataAsStringByName.
        return getMetadataAsStringByName(context, "com.facebook.sdk.ApplicationId");
    }


    /*
     * twitter 的应用key
     */
    public static String getTwitterKey(Context context) {
        return getMetadataAsStringByName(context, "R2_TWITTER_KEY");
    }

    /*
     * twitter 的应用secret
     */
    public static String getTwitterSecret(Context context) {
        return getMetadataAsStringByName(context, "R2_TWITTER_SECRET");
    }
    //  google 公钥
    public static String getGooglePublicKey(Context context) {
        return getMetadataAsStringByName(context, "google_key");
    }

}
