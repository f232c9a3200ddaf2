/*
 * Resolves server base addresses from the app manifest's meta-data, each ending in a slash, and
 * names the local files the SDK saves login and device state under. The pay, account and track URL
 * helpers all append their paths to getBaseUrl's result.
 */
package com.evrania.sdk.config;

import android.content.Context;

import com.evrania.sdk.common.utils.MetadataHelper;

/**
 * Description : SDK的常量: 服务器地址(读取manifest的meta-data)和本地保存文件名
 */
public class R2Constants {

    /** manifest meta-data: 新sdk服务器(网关)地址 */
    public static final String META_SDK_URL = "R2_SDK_URL";
    /** manifest meta-data: 账号接口地址 */
    public static final String META_API_URL = "R2_API_URL";
    /** manifest meta-data: 支付接口地址 */
    public static final String META_PAY_URL = "R2_PAY_URL";
    /** manifest meta-data: 统计接口地址 */
    public static final String META_TRACK_URL = "R2_TRACK_URL";
    /** manifest meta-data: 统计接口的备用(ip)地址 */
    public static final String META_TRACK_IP = "R2_TRACK_IP";

    /**
     * @return 该meta-data给出的地址, 以"/"结尾, 没有配置时为""
     */
    public static String getBaseUrl(Context context, String metaName) {
        String url = MetadataHelper.getMetadataAsStringByName(context, metaName);
        // Missing meta-data gives "", so a caller's result is just the bare path.
        if (url == null) {
            return "";
        }
        // Adds the slash only when absent: "host/api" and "host/api/" both give "host/api/", so
        // appended paths must not start with one.
        return url.endsWith("/") ? url : url + "/";
    }

    /** 新sdk服务器(网关)地址 */
    public static String getURL(Context context) {
        return getBaseUrl(context, META_SDK_URL);
    }

    public static String getTrackURL(Context context, String path) {
        return getBaseUrl(context, META_TRACK_URL) + path;
    }

    public static String getTrackIP(Context context, String path) {
        // Same path under the backup base; with R2_TRACK_IP unset the result is the bare path.
        return getBaseUrl(context, META_TRACK_IP) + path;
    }

    /** 旧的加密保存的登录token */
    public static String getTokenSaveName() {
        // These names are the storage keys; renaming one leaves data saved under the old name
        // unread.
        return "r2_login_token";
    }

    /** 明文保存的登录token */
    public static String getNewTokenSaveName() {
        return "r2_new_login_token";
    }

    /** 明文保存的游客登录id */
    public static String getUnEncryptedNewTempLoginIdSaveName() {
        return "r2_temp_login_id_plain";
    }

    /** 旧的加密保存的游客登录id */
    public static String getNewTempLoginIdSaveName() {
        return "r2_temp_login_id";
    }

    /** 设备激活标志 */
    public static String getActivationFlagSaveName() {
        return "r2_activation_flag";
    }

    public static String getGoogleGamesNicknameSaveName() {
        return "r2_google_games_nickname";
    }

    public static String getFbNicknameSaveName() {
        return "r2_fb_nickname";
    }
}
