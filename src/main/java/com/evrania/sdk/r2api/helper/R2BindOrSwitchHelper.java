package com.evrania.sdk.r2api.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evrania.sdk.R2IdsRelationshipQuery;
import com.evrania.sdk.R2Login;
import com.evrania.sdk.R2ThirdPartyUidBind;
import com.evrania.sdk.acct.AcctConstants;
import com.evrania.sdk.callbacks.R2Callback;
import com.evrania.sdk.common.utils.LoginInfoUpdateUtil;
import com.evrania.sdk.common.utils.R2Logger;
import com.evrania.sdk.common.utils.R2NewLoginTokenUtil;
import com.evrania.sdk.config.R2RequestURL;
import com.evrania.sdk.entity.R2Error;
import com.evrania.sdk.entity.response.ResponseBindThirdPartyUidData;
import com.evrania.sdk.entity.response.ResponseLoginData;
import com.evrania.sdk.entity.response.ResponseQueryIdsRelationshipData;
import com.evrania.sdk.r2api.callback.R2APICallback;

/**
 * Signs in to a third party (subclass: execute), then either binds the third-party uid to mR2Uid
 * (bind mode: mBindCallback set) or logs in to the r2 account bound to it (switch mode:
 * mSwitchCallback set). Results reach the callback on the main thread with 200
 * (AcctConstants.RESPONSE_OK) on success; on failure the third party is logged out.
 */
public abstract class R2BindOrSwitchHelper {

    protected Activity mAct;
    protected String mR2Uid;
    protected R2APICallback<ResponseBindThirdPartyUidData> mBindCallback;
    protected R2APICallback<ResponseLoginData> mSwitchCallback;
    /**
     * Switch mode only: when false, a third-party uid bound to no r2 account is refused instead of
     * creating a new account for it.
     */
    public boolean enableCreateNewAccount = false;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public R2BindOrSwitchHelper(Activity activity, String r2Uid,
                                R2APICallback<ResponseBindThirdPartyUidData> bindCallback,
                                R2APICallback<ResponseLoginData> switchCallback) {
        mAct = activity;
        mR2Uid = r2Uid;
        mBindCallback = bindCallback;
        mSwitchCallback = switchCallback;
    }

    /** Signs in to the third party, then calls bindThirdPartyUid or switchWithThirdPartyUid. */
    public abstract void execute();

    /** Ends the third-party session after a failed bind or switch. */
    public abstract void logoutThirdParty();

    protected void bindThirdPartyUid(String tpUid, String tpType) {
        R2Logger.i("bindThirdPartyUid, r2Uid = " + mR2Uid + ", type = " + tpType);
        new R2ThirdPartyUidBind(mAct, mR2Uid, tpUid, tpType,
                new R2Callback<ResponseBindThirdPartyUidData>() {
                    @Override
                    public void onSuccess(ResponseBindThirdPartyUidData result) {
                        quitOnBindCompleted(AcctConstants.RESPONSE_OK, result.getMsg(), result);
                    }

                    @Override
                    public void onError(R2Error error) {
                        quitOnBindCompleted(toCode(error.getCode()), error.getDesc(), null);
                    }

                    @Override
                    public void onCancel() {
                        quitOnBindCompleted(-601, "network problem", null);
                    }
                }).executeAsync();
    }

    protected void switchWithThirdPartyUid(final String tpUid, final String tpType) {
        R2Logger.i("switchWithThirdPartyUid, type = " + tpType + ", create allowed = " + enableCreateNewAccount);
        final Context ctx = mAct.getApplicationContext();
        new Thread(() -> {
            if (!enableCreateNewAccount) {
                ResponseQueryIdsRelationshipData ids =
                        new R2IdsRelationshipQuery(ctx, tpUid, tpType, null).executeSync();
                if (ids == null) {
                    quitOnSwitchCompleted(-601, "network problem", null);
                    return;
                }
                if (!"0".equals(ids.getCode())) {
                    // the server refuses a uid bound to no r2 account (1008)
                    quitOnSwitchCompleted(toCode(ids.getCode()), ids.getMsg(), null);
                    return;
                }
            }
            R2Login r2Login = new R2Login(ctx, null);
            r2Login.initThirdPartyUidLoginData(tpUid, tpType);
            r2Login.setRequestUrl(R2RequestURL.LOGIN.getUrl(ctx));
            ResponseLoginData data = r2Login.executeSync();
            if (data == null) {
                quitOnSwitchCompleted(-601, "network problem", null);
            } else if ("0".equals(data.getCode())) {
                LoginInfoUpdateUtil.update(ctx, data);
                R2NewLoginTokenUtil.saveOrUpdateLoginToken(ctx, data.getToken());
                quitOnSwitchCompleted(AcctConstants.RESPONSE_OK, data.getMsg(), data);
            } else {
                quitOnSwitchCompleted(toCode(data.getCode()), data.getMsg(), null);
            }
        }).start();
    }

    protected void quitOnBindCompleted(final int code, final String msg, final ResponseBindThirdPartyUidData data) {
        mainHandler.post(() -> {
            if (code != AcctConstants.RESPONSE_OK) {
                logoutThirdParty();
            }
            if (mBindCallback != null) {
                mBindCallback.onCompleted(code, msg, data);
            }
        });
    }

    protected void quitOnSwitchCompleted(final int code, final String msg, final ResponseLoginData data) {
        mainHandler.post(() -> {
            if (code != AcctConstants.RESPONSE_OK) {
                logoutThirdParty();
            }
            if (mSwitchCallback != null) {
                mSwitchCallback.onCompleted(code, msg, data);
            }
        });
    }

    /** Ends the bind or the switch that is running with a failure of the third-party step. */
    protected void quitOnBindOrSwitch(int code, String msg) {
        if (mBindCallback != null) {
            quitOnBindCompleted(code, msg, null);
        } else if (mSwitchCallback != null) {
            quitOnSwitchCompleted(code, msg, null);
        }
    }

    /** A server code that is not numeric becomes -1. */
    private static int toCode(String code) {
        try {
            return Integer.parseInt(code);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
