/*
 * Answers three questions about the device's active network through ConnectivityManager: whether
 * it is WiFi, what name describes it, and whether it is connected. Each method fetches the service
 * and the active NetworkInfo on its own, with no shared state, and returns false or null when
 * either of them is missing.
 */
package com.evrania.sdk.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 判断当前网络类型的工具类
 * 
 */
public class NetworkUtil {

    /**
     * 判断当前网络是否是WiFi网络
     * @param context
     * @return
     */
    public static boolean isWifiNetWork(Context context) {
        // 判断是否是WIFI网络环境状态 
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated as "not WiFi" rather than raising an error.
        if (connectivityManager == null) {
            return false;
        }
        
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        // Only TYPE_WIFI returns true; no active network, a mobile network or any other type all
        // end in false.
        if(activeNetInfo != null) {
            if (activeNetInfo.getType() ==  ConnectivityManager.TYPE_WIFI) {
                return true;
            }else if(activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE){
                return false;
            }
        }
        
        return false;
    }
    
    /**
     * 返回当前网络类型的名称,如wifi,CMWAP
     * @param context
     * @return
     */
    public static String getNetworkTypeName(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return null;
        }
        
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if(activeNetInfo == null) {
            return null;
        }
        
        // Extra info is preferred, and quote characters are stripped, so a value written as "abc"
        // with quotes comes back as abc.
        String networkType = activeNetInfo.getExtraInfo();
        if(null != networkType && networkType.length() > 0){
            return networkType.replace("\"", "");
        }else{
            // The type name is used only when extra info is null or empty; if it is empty too, the
            // result is null.
            networkType =  activeNetInfo.getTypeName();
            if(networkType != null && networkType.length() > 0){
                return networkType.replace("\"", "");
            }else{
                return null;
            }
        }
        
    }
    
    /**
     * 返回网络是否已经连接
     * @param context
     * @return
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        
        NetworkInfo mNetworkInfo = manager.getActiveNetworkInfo();
        // True only when an active network exists and also reports itself connected; an absent or
        // not yet connected network gives false.
        if (mNetworkInfo != null && mNetworkInfo.isConnected()) {
            return true;
        }
        
        return false;
    }
}
