/*
 * Token-only login: it passes an empty account type and calls onThirdPartyLoginFinished at once
 * with an empty uid and the tag "token", with no third-party sign-in.
 */
package com.evrania.sdk;

import android.app.Activity;

import com.evrania.sdk.callbacks.R2Callback;
import com.evrania.sdk.entity.response.ResponseLoginData;

/**
 * Description : 仅使用token登录，不调用第三方登录
 */
public class R2LoginWithOnlyToken extends R2NewLoginWithThirdPartyUidBindedHelper {

    public R2LoginWithOnlyToken(Activity activity, R2Callback<ResponseLoginData> loginCallback) {
        super(activity, "", loginCallback);
    }

    @Override
    public void doThirdPartyLogin() {
        onThirdPartyLoginFinished("","token");
    }
}
