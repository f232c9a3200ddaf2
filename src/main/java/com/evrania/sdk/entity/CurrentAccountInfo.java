/*
 * Copies the current account's uid, email, name and bound third-party uids out of login data into
 * a JSON object, saves it as a text file, and reads it back as login data for screens such as
 * account management.
 */
package com.evrania.sdk.entity;

import android.content.Context;

import com.evrania.sdk.common.utils.AppFileHelper;
import com.evrania.sdk.common.utils.R2Logger;
import com.evrania.sdk.entity.response.ResponseLoginData;

import org.json.JSONObject;

/**
 * Description : 当前登录账号的信息(r2 uid和绑定的账号), 每次登录成功后保存到应用文件
 */
public class CurrentAccountInfo {

    private static final String SAVE_NAME = "r2_current_account_info";

    private final JSONObject info = new JSONObject();

    public CurrentAccountInfo(ResponseLoginData data) {
        // The first put that throws skips every field after it; a null value just leaves its key
        // out.
        try {
            info.put("muid", data.getR2Uid());
            info.put("r2", data.getR2EmailAccount());
            info.put("username", data.getR2UserName());
            info.put("memberid", data.getMemberAccountUid());
            info.put("fbid", data.getFBUid());
            info.put("gpid", data.getGPUid());
            info.put("gaid", data.getGPAccountUid());
            info.put("lineid", data.getLineAccountUid());
            info.put("twitteruid", data.getTwitterUid());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void saveCurrentAccountInfo(Context context, CurrentAccountInfo accountInfo) {
        R2Logger.d("saveCurrentAccountInfo => " + accountInfo.info);
        AppFileHelper.saveContent(context, SAVE_NAME, accountInfo.info.toString());
    }

    /**
     * The saved account as login data whose "data" holds the saved fields, or null before any
     * login.
     */
    public static ResponseLoginData getSavedAccount(Context context) {
        String saved = AppFileHelper.getContent(context, SAVE_NAME);
        // Wrapping under "data" mimics a server reply: saved {"muid":"7"} is parsed as
        // {"data":{"muid":"7"}}.
        return saved.isEmpty() ? null : new ResponseLoginData("{\"data\":" + saved + "}");
    }
}
