package com.evrania.sdk.r2api.ad;

import android.content.Context;

import com.evrania.sdk.common.utils.PreferencesHelper;

/**
 * Keeps, per ad image name, when it was last shown (seconds), so R2AdImage can allow one showing
 * in 24 hours.
 */
public class R2AdUtils {

    private static final String AD_IMAGE_PREFS = "r2sdk_ad_image";

    public static long getNowTimestamp() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * @return the time in seconds the image was last shown, or 0 if it never was
     */
    public static long getLatestTimestampForShowingAdImage(Context context, String imageName) {
        String saved = PreferencesHelper.getStringFromSharedPreferences(context, AD_IMAGE_PREFS, imageName);
        try {
            return Long.parseLong(saved);
        } catch (Exception e) {
            return 0;
        }
    }

    public static void saveTimestampForShowingAdImage(Context context, String imageName, long timestamp) {
        PreferencesHelper.putStringToSharedPreferences(context, AD_IMAGE_PREFS, imageName, String.valueOf(timestamp));
    }
}
