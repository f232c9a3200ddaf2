/*
 * Builds the account-management screen from the saved login data and drives its bind, switch and
 * logout buttons, each of which closes the screen through finishWith with its result code. The
 * account is read once in the constructor and is only taken while a login token exists; without it
 * the bind buttons and logout stay disabled. A successful bind writes the new uid into that
 * account's data and saves it back, so the next opening shows the type as bound.
 */
package com.evrania.sdk.acct;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evrania.sdk.common.utils.ResourceIdUtil;
import com.evrania.sdk.entity.CurrentAccountInfo;
import com.evrania.sdk.entity.response.ResponseBindThirdPartyUidData;
import com.evrania.sdk.entity.response.ResponseLoginData;
import com.evrania.sdk.r2api.R2SDKAPI;
import com.evrania.sdk.r2api.callback.R2APICallback;

/**
 * Account management: shows the current account (from the saved login data, while a login token exists) and the third-party
 * accounts bound to it, and offers bind, switch and logout. It ends in the callback with
 * BOUND_SUCCESS, SWITCH_TO_NEW_ACCOUNT / SWITCH_TO_OLD_ACCOUNT, OP_LOG_OUT, or OP_CANCELLED when
 * closed; a failed bind or switch is shown as a toast and the screen stays open.
 */
public class AccountManageDialog extends AcctBaseDialog {

    /**
     * Each bindable type code with the key of its uid in the saved account info. Its buttons are
     * "rt_acct_manage_bind_" + type and "rt_acct_manage_switch_" + type.
     */
    private static final String[][] BINDABLE_TYPES = {{AcctConstants.ACCOUNT_TYPE_GOOGLE, "gaid"},
            {AcctConstants.ACCOUNT_TYPE_GOOGLE_GAMES, "gpid"}, {AcctConstants.ACCOUNT_TYPE_FACEBOOK, "fbid"},
            {AcctConstants.ACCOUNT_TYPE_LINE, "lineid"}};

    private AcctCallback callback;
    /** null when nobody is logged in */
    private ResponseLoginData account;

    public AccountManageDialog(Activity activity, AcctCallback callback) {
        super(activity);
        this.callback = callback;
        // Saved info without a token counts as no account here.
        this.account = R2SDKAPI.getInstance().isTokenExists(mContext) ? CurrentAccountInfo.getSavedAccount(mContext) : null;
        initCurrentView();
    }

    @Override
    public void initCurrentView() {
        getLayoutInflater().inflate(ResourceIdUtil.getLayoutId(mContext, "rt_acct_manage_view"), rootRelativeLayout, true);
        TextView accountTv = (TextView) findViewById(ResourceIdUtil.getId(mContext, "rt_acct_manage_account_tv"));
        if (account == null) {
            accountTv.setText(getStringByName("rt_acct_manage_no_account"));
        } else {
            String name = account.getR2EmailAccount();
            // Name fallback: the email if set, else the guest label for a pure guest, else the R2
            // user name.
            if (TextUtils.isEmpty(name)) {
                name = account.isPureGuestAccount() ? getStringByName("rt_acct_manage_guest") : account.getR2UserName();
            }
            accountTv.setText(String.format(getStringByName("rt_acct_manage_account"), account.getR2Uid(), name));
        }

        // Both the bind and the switch button of each type must exist in the layout for this loop
        // to wire them.
        for (String[] type : BINDABLE_TYPES) {
            Button bindBt = (Button) findViewById(ResourceIdUtil.getId(mContext, "rt_acct_manage_bind_" + type[0]));
            // The bind tag is the whole pair, since the result handler needs the saved-info key;
            // the switch tag below is the type code alone.
            bindBt.setTag(type);
            bindBt.setOnClickListener(bindListener);
            if (account == null) {
                bindBt.setEnabled(false);
            } else if (!TextUtils.isEmpty(account.getRespDataValueByKey(type[1]))) {
                bindBt.setEnabled(false);
                bindBt.setText(String.format(getStringByName("rt_acct_manage_bound"), bindBt.getText()));
            }
            View switchBt = findViewById(ResourceIdUtil.getId(mContext, "rt_acct_manage_switch_" + type[0]));
            switchBt.setTag(type[0]);
            switchBt.setOnClickListener(switchListener);
        }

        View logoutBt = findViewById(ResourceIdUtil.getId(mContext, "rt_acct_manage_logout_bt"));
        // Logout needs an account; the switch buttons are left as the layout sets them.
        logoutBt.setEnabled(account != null);
        logoutBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                R2SDKAPI.getInstance().logout(mActivity);
                finishWith(AcctConstants.OP_LOG_OUT, "logout");
            }
        });

        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Runs on back or outside touch, which cancel the dialog, not on the dismiss in
                // finishWith.
                callback.onCompleted(AcctConstants.OP_CANCELLED, "cancelled");
            }
        });
    }

    private View.OnClickListener bindListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final String[] type = (String[]) v.getTag();
            // account is non-null here because the bind buttons are disabled when there is none.
            R2SDKAPI.getInstance().bindWithNewThirdPartyUid(mActivity, account.getR2Uid(), type[0],
                    new R2APICallback<ResponseBindThirdPartyUidData>() {
                @Override
                public void onCompleted(int code, String msg, ResponseBindThirdPartyUidData data) {
                    if (code != AcctConstants.RESPONSE_OK) {
                        showToastMsg(msg);
                        return;
                    }
                    // keep the saved account info in step with the new binding
                    try {
                        // A failed put is only printed; the account is still saved and
                        // BOUND_SUCCESS is still reported.
                        account.getData().put(type[1], data.getInputTPUid());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Rewrites the whole saved account info from the updated login data.
                    CurrentAccountInfo.saveCurrentAccountInfo(mContext, new CurrentAccountInfo(account));
                    finishWith(AcctConstants.BOUND_SUCCESS, msg);
                }
            });
        }
    };

    private View.OnClickListener switchListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // switching may create a new account for a third-party account bound to none
            R2SDKAPI.getInstance().switchByNewThirdPartyUid(mActivity, true, (String) v.getTag(),
                    new R2APICallback<ResponseLoginData>() {
                @Override
                public void onCompleted(int code, String msg, ResponseLoginData data) {
                    if (code != AcctConstants.RESPONSE_OK) {
                        showToastMsg(msg);
                        return;
                    }
                    // data is read only after RESPONSE_OK, since failures return before this line.
                    finishWith(data.isNewUser() ? AcctConstants.SWITCH_TO_NEW_ACCOUNT
                            : AcctConstants.SWITCH_TO_OLD_ACCOUNT, msg);
                }
            });
        }
    };

    private void finishWith(int code, String msg) {
        // dismiss does not fire the cancel listener, so OP_CANCELLED is not also sent.
        dismiss();
        callback.onCompleted(code, msg);
    }
}
