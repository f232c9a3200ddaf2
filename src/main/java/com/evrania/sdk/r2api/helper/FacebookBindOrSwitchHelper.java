/*
 * Runs the bind-or-switch flow after a Facebook login. The constructor chosen decides the mode:
 * only the bind constructor sets r2Uid and the bind callback. Login success branches on which
 * callback is set, while error and cancel end the flow through quitOnBindOrSwitch. The base class
 * logs Facebook out after any non-200 result.
 */
package com.evrania.sdk.r2api.helper;

import android.app.Activity;

import com.evrania.sdk.acct.AcctConstants;
import com.evrania.sdk.common.utils.R2Logger;
import com.evrania.sdk.entity.response.ResponseBindThirdPartyUidData;
import com.evrania.sdk.entity.response.ResponseLoginData;
import com.evrania.sdk.facebook.R2FacebookApi;
import com.evrania.sdk.facebook.callbacks.FbICallback;
import com.evrania.sdk.facebook.entity.FbError;
import com.evrania.sdk.facebook.entity.FbUserInfo;
import com.evrania.sdk.r2api.callback.R2APICallback;

/**
 * Same flow as the Google helpers with Facebook login, the id from getUserId() and type tag "2".
 */
public class FacebookBindOrSwitchHelper extends R2BindOrSwitchHelper {

    /**
     * Switch mode: r2Uid and the bind callback are null.
     */
    public FacebookBindOrSwitchHelper(Activity activity, R2APICallback<ResponseLoginData> callback) {
        super(activity, null, null, callback);
    }

    /**
     * Bind mode: r2Uid names the account the Facebook id is bound to.
     */
    public FacebookBindOrSwitchHelper(String r2Uid, Activity activity,
                                      R2APICallback<ResponseBindThirdPartyUidData> callback) {
        super(activity, r2Uid, callback, null);
    }

    @Override
    public void execute() {
        R2FacebookApi.login(mAct, new FbICallback<FbUserInfo>() {

            @Override
            public void onSuccess(FbUserInfo userInfo) {
                if (mBindCallback != null) {
                    // Bind uses the constant while switch passes the literal "2". Both name the
                    // same account type, so change them together.
                    bindThirdPartyUid(userInfo.getUserId(), AcctConstants.ACCOUNT_TYPE_FACEBOOK);
                } else if (mSwitchCallback != null) {
                    switchWithThirdPartyUid(userInfo.getUserId(), "2");
                }
            }

            @Override
            public void onError(FbError error) {
                // The Facebook error code is passed through unchanged.
                quitOnBindOrSwitch(error.getCode(), error.getMsg());
            }

            @Override
            public void onCancel() {
                // A cancelled login maps to -600.
                quitOnBindOrSwitch(-600, "operation cancel");
            }
        });
    }

    @Override
    public void logoutThirdParty() {
        R2Logger.i("logoutThirdParty() called");
        R2FacebookApi.logout();
    }
}
