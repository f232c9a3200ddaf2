package com.evrania.sdk.acct;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.evrania.sdk.callbacks.R2Callback;
import com.evrania.sdk.common.utils.LoginInfoUpdateUtil;
import com.evrania.sdk.common.utils.ResourceIdUtil;
import com.evrania.sdk.entity.R2Error;
import com.evrania.sdk.entity.response.ResponseLoginData;
import com.evrania.sdk.r2api.R2SDKAPI;
import com.evrania.sdk.r2api.callback.R2APICallback;

/**
 * The SDK's login screen: email and password, guest, or a third-party account. It stays open on
 * a failed attempt (the error is shown as a toast) and ends in the callback with RESPONSE_OK and
 * the login data, or OP_CANCELLED when closed.
 */
public class AccountLoginDialog extends AcctBaseDialog implements View.OnClickListener {

    /**
     * The login types offered as buttons; each button's id is "rt_acct_login_type_" + type.
     */
    private static final String[] LOGIN_TYPES = {AcctConstants.ACCOUNT_TYPE_GUEST,
            AcctConstants.ACCOUNT_TYPE_GOOGLE, AcctConstants.ACCOUNT_TYPE_GOOGLE_GAMES,
            AcctConstants.ACCOUNT_TYPE_FACEBOOK, AcctConstants.ACCOUNT_TYPE_LINE};

    private R2APICallback<ResponseLoginData> callback;
    private EditText emailEt;
    private EditText passwordEt;
    private View loginBt;

    public AccountLoginDialog(Activity activity, R2APICallback<ResponseLoginData> callback) {
        super(activity);
        this.callback = callback;
        initCurrentView();
    }

    @Override
    public void initCurrentView() {
        getLayoutInflater().inflate(ResourceIdUtil.getLayoutId(mContext, "rt_acct_login_view"), rootRelativeLayout, true);
        emailEt = (EditText) findViewById(ResourceIdUtil.getId(mContext, "rt_acct_login_email_et"));
        passwordEt = (EditText) findViewById(ResourceIdUtil.getId(mContext, "rt_acct_login_password_et"));
        loginBt = findViewById(ResourceIdUtil.getId(mContext, "rt_acct_login_bt"));
        loginBt.setOnClickListener(this);
        for (String type : LOGIN_TYPES) {
            View typeBt = findViewById(ResourceIdUtil.getId(mContext, "rt_acct_login_type_" + type));
            typeBt.setTag(type);
            typeBt.setOnClickListener(this);
        }
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                callback.onCompleted(AcctConstants.OP_CANCELLED, "cancelled", null);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == loginBt) {
            showLoadingProgressDialog();
            R2SDKAPI.getInstance().loginWithAccountPasswordInGame(mActivity, emailEt.getText().toString().trim(),
                    passwordEt.getText().toString(), new LoginResult(true));
        } else {
            // the third-party and guest logins show their own loading view
            R2SDKAPI.getInstance().loginWithNewThirdPartyUid(mActivity, (String) v.getTag(), new LoginResult(false));
        }
    }

    private class LoginResult implements R2Callback<ResponseLoginData> {

        /**
         * The email login saves only the token; the other logins save the account info themselves.
         */
        private boolean saveAccountInfo;

        LoginResult(boolean saveAccountInfo) {
            this.saveAccountInfo = saveAccountInfo;
        }

        @Override
        public void onSuccess(ResponseLoginData result) {
            cancelLoadingProgressDialog();
            if (saveAccountInfo) {
                LoginInfoUpdateUtil.update(mContext, result);
            }
            dismiss();
            callback.onCompleted(AcctConstants.RESPONSE_OK, "success", result);
        }

        @Override
        public void onCancel() {
            cancelLoadingProgressDialog();
        }

        @Override
        public void onError(R2Error error) {
            cancelLoadingProgressDialog();
            showToastMsg(error.getCode(), error.getDesc());
        }
    }
}
