/*
 * Stores the login token as plain text in the app file named by R2Constants.getNewTokenSaveName,
 * using AppFileHelper. Reads and writes touch only that file. deleteLoginToken also removes the
 * older token file that R2LoginTokenUtil falls back to, so after a deletion that reader finds
 * neither file.
 */
package com.evrania.sdk.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.evrania.sdk.config.R2Constants;

/**
 * 新旧逻辑分离：存储新版本的token，不执行加密、解密的动作
 *
 */
public class R2NewLoginTokenUtil {
    
    public static String getLoginToken(Context context){
        R2Logger.i("R2NewLoginTokenUtil.getLoginToken(...) called");
        // A null context gives "" rather than null.
        if (context == null) {
            return "";
        }
        
        String loginToken = getTokenFromAppFile(context);
        if(!TextUtils.isEmpty(loginToken)) {
            R2Logger.i("find login token in the app new file");
        }else {
            R2Logger.e("not find login token in the app new file");
        }
        
        return loginToken;
    }
    
    public static void saveOrUpdateLoginToken(Context context, String token) {
        R2Logger.i("R2NewLoginTokenUtil.saveOrUpdateLoginToken(...) called");
        
        if(context == null) {
            return;
        }
        
        // Empty tokens are ignored, so clearing a token has to go through deleteLoginToken rather
        // than saving an empty value.
        if(TextUtils.isEmpty(token)) {
            return;
        }
        
        /**
         * 需去掉加解密，存储方式明文存储到文件中
         */
        if(saveTokenToAppFile(context, token)) {
            R2Logger.i("login token is saved in the app new file");
        }else {
            R2Logger.e("login token  save failed in the app new file");
        }
    }

    public static void deleteLoginToken(Context context) {
        R2Logger.e("R2NewLoginTokenUtil.deleteLoginToken(...) called");

        if(context == null) {
            return;
        }

        // Only the old-file removal sits inside try/catch, so an exception from this first call
        // would propagate and skip the second removal.
        AppFileHelper.deleteContent(context, R2Constants.getNewTokenSaveName());
        
        try {
        	AppFileHelper.deleteContent(context, R2Constants.getTokenSaveName());
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    // *****************************************************************************
    // ********** 明文Token存储************************************************************************
    private static String getTokenFromAppFile(Context context) {
        return AppFileHelper.getContent(context, R2Constants.getNewTokenSaveName());
    }
    
    private static boolean saveTokenToAppFile(Context context, String token){
       return  AppFileHelper.saveContent(context, R2Constants.getNewTokenSaveName(), token);
    }

}
