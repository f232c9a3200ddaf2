/*
 * Reads the login token, preferring the plain-text store in R2NewLoginTokenUtil and falling back
 * to an older file whose content is passed through LocalDataProtection.decrypt_base64. Saving
 * always goes to the plain-text store.
 */
package com.evrania.sdk.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.evrania.sdk.config.R2Constants;
import com.evrania.sdk.sec.LocalDataProtection;

public class R2LoginTokenUtil {
    
    public static String getLoginToken(Context context){
        R2Logger.i("R2LoginTokenUtil.getLoginToken(...) called");
        
        try {
            String loginToken = R2NewLoginTokenUtil.getLoginToken(context);
            // An empty new token, including the "" returned for a null context, triggers the
            // legacy lookup, which returns null when the old file is empty.
            if(TextUtils.isEmpty(loginToken)) {
                return getEncryptedTokenFromAppFile(context);
            }
            
            return loginToken;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
    
    public static void saveOrUpdateLoginToken(Context context, String token) {
        R2NewLoginTokenUtil.saveOrUpdateLoginToken(context, token);
    }
    
    // *****************************************************************************
    // ********** 加密Token存储************************************************************************
    private static String getEncryptedTokenFromAppFile(Context context) {
        String encryptedToken = AppFileHelper.getContent(context, R2Constants.getTokenSaveName());
        return decryptToken(encryptedToken);
    }
    
    private static String decryptToken(String encryptedToken) {
        if(TextUtils.isEmpty(encryptedToken)) {
            return null;
        }
        
        // 若用户之前登录过
        LocalDataProtection dataProtection = new LocalDataProtection();
        return dataProtection.decrypt_base64(encryptedToken);
    }
}
