package com.evrania.sdk.google.iab.utils;

import android.content.Context;

import com.evrania.sdk.common.utils.DeviceUtil;
import com.evrania.sdk.common.utils.MetadataHelper;
import com.evrania.sdk.common.utils.SharedPreferenceUtil;

import java.util.Locale;

/**
 * The device and app values of the Google pay requests: the same sources PayBaseRequest fills its
 * request from.
 */
public class R2IABUtil {

    public static String getDeviceid(Context ctx) {
        return DeviceUtil.getDeviceid(ctx);
    }

    public static String getPlatform(Context ctx) {
        return MetadataHelper.getOpPlatform(ctx);
    }

    public static String getAdref(Context ctx) {
        return SharedPreferenceUtil.getAdRef(ctx);
    }

    public static String getOs() {
        return "android";
    }

    public static String getOsversion() {
        return DeviceUtil.getOSVersion();
    }

    public static String getAppversion(Context ctx) {
        return DeviceUtil.getAppVersionName(ctx);
    }

    public static String getBrand() {
        return DeviceUtil.getPhoneModel();
    }

    /**
     * Same LANG_COUNTRY upper-case form as DeviceUtil.getLocaleLanguage, from the default locale.
     */
    public static String getLang() {
        return Locale.getDefault().toString().toUpperCase(Locale.US);
    }
}
