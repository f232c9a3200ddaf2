package com.evrania.sdk.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.evrania.sdk.config.R2Constants;
import com.evrania.sdk.sec.LocalDataProtection;

public class R2NewTempLoginUtil {
    
    /**
     * Reads the plain file first and falls back to the old encrypted file; when neither holds one,
     * a new id is generated. Any value found is rewritten to the plain file, so later reads no
     * longer need the old one. On an exception the
     * result is null and nothing is saved.
     */
    public static String getTempLoginId(Context context) {
        R2Logger.i("getTempLoginId(...) called");
        
        String tempLoginId;
        try {
             tempLoginId = getNewTempLoginId(context);
             if(TextUtils.isEmpty(tempLoginId)) {
                 tempLoginId = getOldTempLoginIdFromAppFile(context);
             }
             // 第一次游客登录: 生成新的临时登录码, 下面统一保存
             if(TextUtils.isEmpty(tempLoginId)) {
                 tempLoginId = UUIDFactory.generateUUID();
             }
        } catch (Exception e) {
            e.printStackTrace();
            tempLoginId = null;
        }
        
        // 读取到的临时登录码统一保存到新文件中
        if(!TextUtils.isEmpty(tempLoginId)) {
            saveTempLoginId(context, tempLoginId);
        }
        return tempLoginId;
    }
    
    /**
     * Empty ids are dropped by the helper below, so nothing stored is overwritten with a blank.
     */
    public static void saveTempLoginId(Context context, String tempLoginId) {
        R2Logger.i("saveTempLoginId(...) called");
        // 单机直接存储，不需要加密
        saveNewTempLoginIdToAppFile(context, tempLoginId);
    }
    
    private static String getNewTempLoginId(Context context) {
        R2Logger.i("getNewTempLoginId(...) called");
        
        try {
            // Exceptions are swallowed and turned into null, so the caller still tries the old
            // file.
            return getNewTempLoginIdFromAppFile(context);
       } catch (Exception e) {
           e.printStackTrace();
       }
       return null;
    }
    
    // *****************************************************************************
    // ********** 新版TempLoginId存储************************************************************************
    // 保存临时登录码到App应用程序文件夹下
    private static boolean saveNewTempLoginIdToAppFile(Context context, String tempLoginId) {
        if(!TextUtils.isEmpty(tempLoginId)) {
           return AppFileHelper.saveContent(context, R2Constants.getUnEncryptedNewTempLoginIdSaveName(), tempLoginId);
        }
        return false;
    }
    
    // 获取临时登录码信息内容
    private static String getNewTempLoginIdFromAppFile(Context context) {
        return AppFileHelper.getContent(context, R2Constants.getUnEncryptedNewTempLoginIdSaveName());
    }
    
    // *****************************************************************************
    // ********** 兼容性处理的旧版tempLoginId存储************************************************************************
    // 获取临时登录码信息内容
    private static String getOldTempLoginIdFromAppFile(Context context) {
        // The old encrypted file is the one named by getNewTempLoginIdSaveName. The plain copy
        // uses getUnEncryptedNewTempLoginIdSaveName.
        return decryptTempLoginId(AppFileHelper.getContent(context, R2Constants.getNewTempLoginIdSaveName()));
    }
    
    // 解密临时登录码内容
    private static String decryptTempLoginId(String encryptedTempLoginId) {
        // Empty content yields null, so callers see null rather than "".
        if(TextUtils.isEmpty(encryptedTempLoginId)) {
            return null;
        }
        
        LocalDataProtection dataProtection = new LocalDataProtection();
        return dataProtection.decrypt_base64(encryptedTempLoginId);
    }
}
