/*
 * Wraps one private SharedPreferences file with typed getters and setters, plus fixed keys for the
 * referrer ad ref, user id, new-user flag, terms flag and per-product order payloads. Writes go
 * through apply, so they reach memory at once and disk in the background.
 */
package com.evrania.sdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own preferences file. Strings read back "" and booleans false when absent.
 */
public class SharedPreferenceUtil {
    private static final String PREFS_NAME = "r2sdk_shared_preferences";
    private static final String KEY_AD_REF = "ad_ref";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_IS_NEW_USER = "is_new_user";
    private static final String KEY_USER_TERMS_READ = "already_read_user_terms";
    /**
     * Joined with a SKU to make one key per product: SKU "gold_100" gives
     * "product_cno_user_id_gold_100".
     */
    private static final String PRODUCT_CNO_PREFIX = "product_cno_user_id_";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        // A key stored as another type throws ClassCastException rather than falling back to "".
        return prefs(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        // apply does not report failure; a read right after still sees the new value.
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void putIsNewUser(Context context, boolean isNewUser) {
        putBoolean(context, KEY_IS_NEW_USER, isNewUser);
    }

    public static void putUserId(Context context, String userId) {
        putString(context, KEY_USER_ID, userId);
    }

    /** The install referrer's ad ref, sent with pay requests. */
    public static void putAdRef(Context context, String adRef) {
        putString(context, KEY_AD_REF, adRef);
    }

    public static String getAdRef(Context context) {
        return getString(context, KEY_AD_REF);
    }

    /** Keeps the order payload of a product until its purchase is submitted. */
    public static void putProductCnoUserIdMapping(Context context, String sku, String payload) {
        // A second payload for the same SKU replaces the first.
        putString(context, PRODUCT_CNO_PREFIX + sku, payload);
    }

    public static String getProductCnoUserIdMapping(Context context, String sku) {
        // Returns "" when no payload is kept for this SKU.
        return getString(context, PRODUCT_CNO_PREFIX + sku);
    }

    /** Whether the user agreed to the user terms before. */
    public static boolean alreadyReadUserTerms(Context context) {
        return getBoolean(context, KEY_USER_TERMS_READ);
    }

    public static void putAlreadyReadUserTerms(Context context) {
        // Only ever writes true; nothing in this class clears the flag.
        putBoolean(context, KEY_USER_TERMS_READ, true);
    }
}
