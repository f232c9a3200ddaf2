package com.evrania.sdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferencesHelper {

    /**
     * Reads the default preferences file, not the named files used by the other helpers. Returns
     * "" when the key is absent.
     */
    public static String getChannelIdFromAdjust(Context context){
       return   PreferenceManager.getDefaultSharedPreferences(context).getString("AdjustInstallReferrer", "");
    }

    /**
     * Get local sharedpreferences according the name
     * 
     * @param context
     * @param name
     * @param mode
     * @return SharedPreferences
     */
    public static SharedPreferences getSharedPreferencesByNameWithMode(
            Context context, String name, int mode) {

        return context.getSharedPreferences(name, mode);
    }

    public static SharedPreferences getSharedPreferencesByName(
            Context context, String name) {

        return getSharedPreferencesByNameWithMode(context, name,
                Context.MODE_PRIVATE);
    }

    /**
     * param name & tag are not null,get string value according the sharedPreferencesName and tag
     * 
     * @param context
     *            should not be null
     * @param sharedPreferencesName
     *            should not be null
     * @param tag
     *            should not be null
     */
    public static String getStringFromSharedPreferences(Context context,
                                                        String sharedPreferencesName, String tag) {
        // Never returns null. Gives "" when context is null, when the name or tag fails the
        // R2Checker check, or when the key is absent.
        String value = "";
        if (context != null
                && R2Checker.isStringNotNullAndEmpty(sharedPreferencesName)
                && R2Checker.isStringNotNullAndEmpty(tag)) {
            SharedPreferences sp = getSharedPreferencesByName(context, sharedPreferencesName);
            if (sp != null) {
                value = sp.getString(tag, "");
            }
        }
        return value;
    }

    /**
     * param name & tag are not null,put string value according the sharedPreferencesName and tag
     * 
     * @param context
     *            should not be null
     * @param sharedPreferencesName
     *            should not be null
     * @param tag
     *            should not be null
     * @param value
     *            string value to put
     */
    public static String putStringToSharedPreferences(Context context,
                                                      String sharedPreferencesName, String tag, String value) {
        // Returns null when the preconditions fail. Otherwise returns the value passed in, even if
        // it is null.
        String ret = null;
        if (context != null
                && R2Checker.isStringNotNullAndEmpty(sharedPreferencesName)
                && R2Checker.isStringNotNullAndEmpty(tag)) {
            SharedPreferences sp = getSharedPreferencesByName(context, sharedPreferencesName);
            if (sp != null) {
                SharedPreferences.Editor editor = sp.edit();
                editor.putString(tag, value);
                // commit() writes synchronously on the calling thread.
                editor.commit();
                ret = value;
            }
        }
        return ret;
    }

    /**
     * 保存AppsFlyer广告来源信息
     * 
     * @param context
     * @param adsource
     */
    public static void saveAppsFlyerAdSourceInfo(Context context, String adsource) {
        // Null or empty input is ignored, so a blank value never overwrites a stored source.
        if(adsource==null||"".equalsIgnoreCase(adsource)){
            return;
        }
        R2Logger.i("saveAppsFlyerAdSourceInfo => " + adsource);
        // File and key names must match those read in getAppsFlyerAdSourceInfo.
        putStringToSharedPreferences(context, "r2sdkappsflyerinfo",
                "adsource", adsource);
    }

    /**
     * get appsflyer adsource
     * @param context
     * @return
     */
    public static String getAppsFlyerAdSourceInfo(Context context) {
        return getStringFromSharedPreferences(context, "r2sdkappsflyerinfo",
                "adsource");
    }
    
    public static void saveAdjustUid(Context context, String uid) {
        // Null or empty uid is ignored. The file and key must match getAdjustUid.
        if(uid==null||"".equalsIgnoreCase(uid)){
            return;
        }
        putStringToSharedPreferences(context, "r2sdkadjustinfo",
                "aj_uid", uid);
    }
    
    public static String getAdjustUid(Context context) {
        return getStringFromSharedPreferences(context, "r2sdkadjustinfo",
                "aj_uid");
    }
}
