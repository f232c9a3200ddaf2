/*
 * Keeps a per-account nickname map for two login providers, each stored as one JSON object string
 * in an app file whose name comes from R2Constants. Getters read the whole string and look the uid
 * up in it through getName. Updaters read the string, merge one uid and nickname pair through
 * updateName, and write the result back only when the text changed. The Fb and Google Games paths
 * run in parallel and share the same JSON helpers; they differ only in the file name they use.
 */
package com.evrania.sdk.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.evrania.sdk.config.R2Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class NickNameUtils {

    public static String getFbNickname(Context context, String uid) {
        // An absent or empty saved map gives an empty string rather than null.
        String oldNicknames = getFbNicknameInfo(context);
        if (!TextUtils.isEmpty(oldNicknames)) {
            return getName(uid, oldNicknames);
        } else {
            return "";
        }
    }
    
    public static String getGoogleGamesNickname(Context context, String uid) {
        String oldNicknames = getGoogleGamesNicknameInfo(context);
        if (!TextUtils.isEmpty(oldNicknames)) {
            return getName(uid, oldNicknames);
        } else {
            return "";
        }
    }

    public static void updateFbNickname(Context context, String uid, String nickName) {
        String result = "";
        String oldNicknames = getFbNicknameInfo(context);
        result = updateName(uid, nickName, oldNicknames);
        // If updateName returns "" (empty uid or nickname, or old text that is not valid JSON),
        // the save helper refuses empty content, so the existing file is left untouched.
        if (!result.equals(oldNicknames)) {
            saveFbNicknameInfo(context, result);
        }
    }
    
    public static void updateGoogleGamesNickname(Context context, String uid, String nickName) {
        String result = "";
        String oldNicknames = getGoogleGamesNicknameInfo(context);
        result = updateName(uid, nickName, oldNicknames);
        // Same rule as the Fb path: an unchanged map is not rewritten, and an empty result is
        // never written.
        if (!result.equals(oldNicknames)) {
            saveGoogleGamesNicknameInfo(context, result);
        }
    }

    
    // *****************************************************************************
    // 获取google games保存的昵称信息
    // *****************************************************************************
    private static String getGoogleGamesNicknameInfo(Context context) {
        return getGoogleGamesNicknameInfoFromAppFile(context);
    }
    
    // 保存google games昵称
    private static void saveGoogleGamesNicknameInfo(Context context, String content) {
        saveGoogleGamesNicknameInfoToAppFile(context, content);
    }
    

    // *****************************************************************************
    // 获取Fb保存的昵称信息
    // *****************************************************************************
    private static String getFbNicknameInfo(Context context) {
        return getFbNicknameInfoFromAppFile(context);
    }

    // 保存Fb昵称
    private static void saveFbNicknameInfo(Context context, String content) {
        saveFbNicknameInfoToAppFile(context, content);
    }

    // *****************************************************************************
    // ********** google games 昵称存储************************************************************************
    // 保存google games昵称到App应用程序文件夹下
    private static boolean saveGoogleGamesNicknameInfoToAppFile(Context context, String content) {
        // Empty content returns false without writing, so the stored nickname map is never
        // replaced with nothing.
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        
        return AppFileHelper.saveContent(context,
                R2Constants.getGoogleGamesNicknameSaveName(),
                content);
    }
    
    // 获取GoogleGames昵称信息内容
    private static String getGoogleGamesNicknameInfoFromAppFile(Context context) {
        return AppFileHelper.getContent(context,
                R2Constants.getGoogleGamesNicknameSaveName());
    }

    // *****************************************************************************
    // ********** FB 昵称存储
    // ************************************************************************
    // 保存Fb昵称到App应用程序文件夹下
    private static boolean saveFbNicknameInfoToAppFile(Context context, String content) {
        // Same guard as the Google Games save: empty content is rejected before AppFileHelper is
        // called.
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        
        return AppFileHelper.saveContent(context,
                R2Constants.getFbNicknameSaveName(),
                content);
    }
    
    // 获取Fb昵称信息内容
    private static String getFbNicknameInfoFromAppFile(Context context) {
        return AppFileHelper.getContent(context, R2Constants.getFbNicknameSaveName());
    }

    // *****************************************************************************
    // ********** 专用昵称逻辑函数****************************************************
    private static String getName(String uid, String oldNicknames) {
        String nickName = "";
        // Returns "" when the uid is empty, the uid is absent or the text is not a JSON object;
        // for example, with {"42":"Ann"} and uid 42 it returns Ann.
        if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(oldNicknames)) {
            try {
                JSONObject object = new JSONObject(oldNicknames);
                if (object.has(uid)) {
                    nickName = object.optString(uid);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return nickName;
    }

    /**
     * Returns the whole updated map as text, not just the one name, and returns "" when the uid or
     * nickname is empty or parsing fails.
     */
    private static String updateName(String uid, String content, String oldNicknames) {
        String result = "";
        if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(content)) {
            try {
                JSONObject json = null;
                if (TextUtils.isEmpty(oldNicknames)) {
                    json = new JSONObject();
                } else {
                    json = new JSONObject(oldNicknames);
                }

                // put replaces any earlier nickname for the same uid, so {"42":"Ann"} updated with
                // 42 and Bob becomes {"42":"Bob"}, while other uids stay as they are.
                json.put(uid, content);
                result = json.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

}
