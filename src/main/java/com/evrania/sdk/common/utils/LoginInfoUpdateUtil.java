/*
 * Copies a login response into stored state: the current account info, the new-user flag and the
 * user ID. The ad source text is saved only when present. The response is dereferenced directly,
 * so it must not be null.
 */
package com.evrania.sdk.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.evrania.sdk.entity.CurrentAccountInfo;
import com.evrania.sdk.entity.response.ResponseLoginData;

public class LoginInfoUpdateUtil {

    public static void update(Context context, ResponseLoginData responseData) {
        R2Logger.d("LoginInfoUpdateUtil.update(...) called");
        CurrentAccountInfo.saveCurrentAccountInfo(context, new CurrentAccountInfo(responseData));
        SharedPreferenceUtil.putIsNewUser(context, responseData.isNewUser());
        SharedPreferenceUtil.putUserId(context, responseData.getR2Uid());
        String appsFlyerSourceInfo = responseData.getAppsFlyerSourceInfo();
        // An empty source value leaves any previously saved one untouched.
        if (!TextUtils.isEmpty(appsFlyerSourceInfo)) {
            PreferencesHelper.saveAppsFlyerAdSourceInfo(context, appsFlyerSourceInfo);
        }
    }
}
