/*
 * Provides a lazily created singleton that decides whether SDK logging is on from the system
 * locale alone.
 */
package com.evrania.sdk.common.utils;

import android.content.Context;
import android.content.res.Resources;

import java.util.Locale;

public class R2LoggerHelper {
    /**
     * volatile lets the double-checked locking in getInstance hand a fully constructed instance to
     * other threads.
     */
    private volatile static R2LoggerHelper instance = null;
    
    private R2LoggerHelper() {}
    
    public static R2LoggerHelper getInstance() {
        if(instance == null) {
            synchronized(R2LoggerHelper.class) {
                if(instance == null) {
                    instance = new R2LoggerHelper();
                }
            }
        }
        
        return instance;
    }
    
    public boolean isDebugOn()
    {
        Locale locale = Resources.getSystem().getConfiguration().locale;
        // The value is built as language-country, for example zh-CN; only that exact value turns
        // debug on, and every other locale, including zh-TW, gives false.
        String countryId = locale.getLanguage() + "-" + locale.getCountry();

        if(countryId.equals("zh-CN")) {
            return true;
        }else if(countryId.contains("zh")) {
            return false;
        }else if(countryId.contains("en")) {
            return false;
        }else {
            return false;
        }
    }
    
    public boolean isLogging(Context context) {
        return isDebugOn();
    }
}
