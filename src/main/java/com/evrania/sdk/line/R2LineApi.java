/*
 * Line sign-in comes first in all three account flows. Each flow then hands the Line account id to
 * an r2 helper under type "12". doLogin overrides doThirdPartyLogin of the login helper. bindLine
 * and switchByLine go through the nested LineBindOrSwitchHelper, and which constructor callback is
 * non-null decides bind or switch. Every path goes through lineLogin, which stores the Line
 * display name before the result is passed on.
 */
package com.evrania.sdk.line;

import android.app.Activity;
import android.content.Context;

import com.evrania.sdk.R2NewLoginWithThirdPartyUidBindedHelper;
import com.evrania.sdk.callbacks.R2Callback;
import com.evrania.sdk.common.utils.R2Logger;
import com.evrania.sdk.common.utils.SharedPreferenceUtil;
import com.evrania.sdk.entity.R2Error;
import com.evrania.sdk.entity.response.ResponseBindThirdPartyUidData;
import com.evrania.sdk.entity.response.ResponseLoginData;
import com.evrania.sdk.r2api.callback.R2APICallback;
import com.evrania.sdk.r2api.helper.R2BindOrSwitchHelper;
import com.evrania.sdk.track.sdkservice.R2SdkTrackApi;

import signinstandin.SignInService;

/**
 * The Line module, reached by class name from R2Line: the method signatures must stay exactly as
 * R2Line looks them up. Line accounts use type tag "12"; the name given at login is kept under
 * "line_nick_name" for R2Line.getLineName.
 */
public class R2LineApi {

    /**
     * Passed as the third-party type to the login helper and to both bind and switch calls.
     */
    private static final String LINE_TYPE = "12";

    /** Line login, then login to the r2 account bound to the Line id. */
    @SuppressWarnings("unchecked")
    public static void doLogin(final Activity activity, R2Callback callback) {
        // The raw callback is cast unchecked. A caller passing a callback for another result type
        // fails only when the helper delivers its result.
        new R2NewLoginWithThirdPartyUidBindedHelper(activity, LINE_TYPE, (R2Callback<ResponseLoginData>) callback) {
            @Override
            public void doThirdPartyLogin() {
                lineLogin(activity, new SignInService.Listener() {
                    @Override
                    public void onSignedIn(SignInService.Account account) {
                        // The Line account id goes to the helper with the label "line".
                        onThirdPartyLoginFinished(account.id, "line");
                    }

                    @Override
                    public void onCancel() {
                        loginCallback.onCancel();
                    }

                    @Override
                    public void onError(int code, String msg) {
                        // The failure is tracked first. The numeric Line code is then turned into
                        // a string for R2Error.
                        R2SdkTrackApi.getInstance().trackThirdLoginFail(activity.getApplicationContext(), msg, "line");
                        loginCallback.onError(new R2Error("" + code, msg));
                    }
                });
            }
        }.doLogin();
    }

    /** Line login, then binds the Line id to r2Uid. */
    @SuppressWarnings("unchecked")
    public static void bindLine(Activity activity, String r2Uid, R2APICallback callback) {
        // Bind mode: only the bind callback is set, so execute takes the bind branch.
        new LineBindOrSwitchHelper(activity, r2Uid, callback, null).execute();
    }

    /** Line login, then login to the r2 account bound to the Line id. */
    @SuppressWarnings("unchecked")
    public static void switchByLine(Activity activity, Boolean enableCreateNewAccount, R2APICallback callback) {
        LineBindOrSwitchHelper helper = new LineBindOrSwitchHelper(activity, null, null, callback);
        // The Boolean is unboxed into the helper's primitive field. This happens before execute
        // because switchWithThirdPartyUid reads the field once sign-in succeeds.
        helper.enableCreateNewAccount = enableCreateNewAccount;
        helper.execute();
    }

    /**
     * Ends only the Line session; the name saved under "line_nick_name" is left in place.
     */
    public static void logout(Context context) {
        SignInService.signOut(SignInService.LINE);
    }

    private static void lineLogin(final Activity activity, final SignInService.Listener listener) {
        SignInService.signIn(activity, SignInService.LINE, new SignInService.Listener() {
            @Override
            public void onSignedIn(SignInService.Account account) {
                // Saved before the listener runs, so anything the listener starts already sees the
                // new name.
                SharedPreferenceUtil.putString(activity.getApplicationContext(), "line_nick_name", account.name);
                listener.onSignedIn(account);
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onError(int code, String msg) {
                listener.onError(code, msg);
            }
        });
    }

    private static class LineBindOrSwitchHelper extends R2BindOrSwitchHelper {

        LineBindOrSwitchHelper(Activity activity, String r2Uid,
                               R2APICallback<ResponseBindThirdPartyUidData> bindCallback,
                               R2APICallback<ResponseLoginData> switchCallback) {
            super(activity, r2Uid, bindCallback, switchCallback);
        }

        @Override
        public void execute() {
            lineLogin(mAct, new SignInService.Listener() {
                @Override
                public void onSignedIn(SignInService.Account account) {
                    // Bind is checked first. The two entry points above set exactly one of the
                    // callbacks.
                    if (mBindCallback != null) {
                        bindThirdPartyUid(account.id, LINE_TYPE);
                    } else if (mSwitchCallback != null) {
                        switchWithThirdPartyUid(account.id, LINE_TYPE);
                    }
                }

                @Override
                public void onCancel() {
                    // Cancel maps to -600, the same code the Facebook helper uses.
                    quitOnBindOrSwitch(-600, "operation cancel");
                }

                @Override
                public void onError(int code, String msg) {
                    // The Line error code is passed through unchanged; any non-200 code also logs
                    // Line out.
                    quitOnBindOrSwitch(code, msg);
                }
            });
        }

        @Override
        public void logoutThirdParty() {
            R2Logger.i("logoutThirdParty() called");
            // Calls the outer static logout; the activity is not used there.
            logout(mAct);
        }
    }
}
