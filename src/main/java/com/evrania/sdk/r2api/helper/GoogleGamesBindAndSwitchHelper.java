/*
 * Binds a Google Play Games user id to a given r2Uid. When the server rejects the bind with 1008,
 * 1009 or 1010, it asks the user in a dialog whether to log in with that Games id instead. The
 * flow runs bindAndSwitchGoogleGames, bindGoogleGames (Games logout then login), executeBind
 * (async bind request), then back into the inner callback. The special codes lead to
 * showAccountSwitchDialog, doRequest on a worker thread and handleResponse on the main thread.
 * Every outcome ends in quitOnCompleted. mGoogleGamesLoginResult and isNewR2Uid carry state
 * between these asynchronous steps.
 */
package com.evrania.sdk.r2api.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evrania.sdk.R2Login;
import com.evrania.sdk.R2ThirdPartyUidBind;
import com.evrania.sdk.acct.AcctConstants;
import com.evrania.sdk.callbacks.R2Callback;
import com.evrania.sdk.common.utils.LoginInfoUpdateUtil;
import com.evrania.sdk.common.utils.R2Checker;
import com.evrania.sdk.common.utils.R2Logger;
import com.evrania.sdk.common.utils.R2NewLoginTokenUtil;
import com.evrania.sdk.config.R2RequestURL;
import com.evrania.sdk.entity.R2Error;
import com.evrania.sdk.entity.response.ResponseBindThirdPartyUidData;
import com.evrania.sdk.entity.response.ResponseLoginData;
import com.evrania.sdk.google.games.R2GoogleGamesApi;
import com.evrania.sdk.google.games.callback.GoogleGamesCallback;
import com.evrania.sdk.google.games.entity.GoogleGamesError;
import com.evrania.sdk.google.games.entity.GoogleGamesUserInfo;
import com.evrania.sdk.r2api.callback.GGBindAndSwitchCallback;
import com.evrania.sdk.widget.LoginChoiceDialog;

public class GoogleGamesBindAndSwitchHelper {

    /**
     * The Activity is used for Games sign-in and the dialog; mCtx is its application context, used
     * for requests, resources and saved login info.
     */
    private Activity mAct;
    private Context mCtx;
    private String mR2Uid;
    /**
     * Set to true only for 1008; handleResponse reads it to choose SWITCH_TO_NEW_ACCOUNT or
     * SWITCH_TO_OLD_ACCOUNT.
     */
    private boolean isNewR2Uid;
    /**
     * Receives the single final result; it may be null, which quitOnCompleted tolerates.
     */
    private GGBindAndSwitchCallback mBindAndSwitchCallback;

    /**
     * Held in a field so that the nested async callbacks in executeBind can reach it; each
     * bindGoogleGames call replaces it.
     */
    private GoogleGamesCallback<GoogleGamesUserInfo> mBindCallback;

    private LoginChoiceDialog loginChoiceDialog;

    /**
     * Filled only when Games login succeeds; executeBind, the dialog's confirm and the success
     * results all read it.
     */
    private GoogleGamesUserInfo mGoogleGamesLoginResult;

    public GoogleGamesBindAndSwitchHelper(Activity activity, String r2Uid) {
        mAct = activity;
        mCtx = activity.getApplicationContext();
        mR2Uid = r2Uid;
    }

    /**
     * The result comes only through the callback. Example: the server answers 1009, the switch
     * dialog appears, the user confirms, login returns code "0", and the callback gets
     * SWITCH_TO_OLD_ACCOUNT with the Games info and the login data.
     */
    public void bindAndSwitchGoogleGames(GGBindAndSwitchCallback callback) {
        R2Logger.e("bindAndSwitchGoogleGames is called");
        mBindAndSwitchCallback = callback;

        // The true flag is only logged inside bindGoogleGames.
        bindGoogleGames(true, new GoogleGamesCallback<GoogleGamesUserInfo>() {

			@Override
			public void onSuccess(GoogleGamesUserInfo result) {
	            quitOnCompleted(AcctConstants.BOUND_SUCCESS, "bound success",result,null);				
			}

			@Override
			public void onError(GoogleGamesError error) {
                R2Logger.e("bind r2Uid and googleGames error, error = " + error);

                // A null error is handled like an unknown failure: Games logout, then -603.
                if (error != null) {

                    switch (error.getCode()) {
                        // Each special code sets the new/old flag before opening the dialog, and
                        // returns so it does not fall through to the default logout.
                        case 1008:
                            isNewR2Uid = true;
                            handle1008Error();
                            return;
                        case 1009:
                            isNewR2Uid = false;
                            handle1009Error();
                            return;
                        case 1010:
                            isNewR2Uid = false;
                            handle1010Error();
                            return;
                        default:
                            // Any other code logs out of Games, then forwards the code and message
                            // unchanged.
                            R2GoogleGamesApi.logout(mAct);
                            quitOnCompleted(error.getCode(), error.getMsg(), null,null);
                            return;
                    }
                } else {
                    R2GoogleGamesApi.logout(mAct);
                    quitOnCompleted(-603, "unknown error", null,null);
                }				
			}

			@Override
			public void onCancel() {
                R2Logger.e("bind googlegamesUid is cancelled");
                // Cancel is reported as -600 with no logout in this method.
                quitOnCompleted(-600, "operation cancel", null,null);				
			}

        	
        });
    }

    private void bindGoogleGames(boolean isUsedForSwitch, final GoogleGamesCallback<GoogleGamesUserInfo> callback) {

        R2Logger.e("bindGoogleGames is called, is UsedForSwitch : " + isUsedForSwitch);

        mBindCallback = callback;

        // Logout is called before login on every attempt.
        R2GoogleGamesApi.logout(mAct);
        R2GoogleGamesApi.login(mAct, new GoogleGamesCallback<GoogleGamesUserInfo>() {

            @Override
            public void onSuccess(GoogleGamesUserInfo result) {
                R2Logger.e("obtain the google uid success");
                // Stored before executeBind, which reads it to get the user id.
                mGoogleGamesLoginResult = result;
                executeBind();
            }

            @Override
            public void onCancel() {
                mBindCallback.onCancel();
            }

            @Override
            public void onError(GoogleGamesError error) {
                R2Logger.e("obtain the google uid failure");
                mBindCallback.onError(error);
            }
        });
    }

    /**
     * 开始绑定
     */
    private void executeBind() {
        // The same Google Games type is sent by the switch login in showAccountSwitchDialog.
        new R2ThirdPartyUidBind(mCtx, mR2Uid, mGoogleGamesLoginResult.getUserId(),
                AcctConstants.ACCOUNT_TYPE_GOOGLE_GAMES,
                new R2Callback<ResponseBindThirdPartyUidData>() {
                    @Override
                    public void onSuccess(ResponseBindThirdPartyUidData result) {
                        R2Logger.e("bind googlegames uid : " + result.getInputTPUid() + ", success");
                        // The Games info, not the server response, goes to the caller on success.
                        mBindCallback.onSuccess(mGoogleGamesLoginResult);
                    }

                    @Override
                    public void onError(R2Error error) {
                        // This stays -1 when the server code is not numeric; for example, "abc"
                        // gives -1 and the description is kept.
                        int errorCode = -1;
                        try {
                            errorCode = Integer.parseInt(error.getCode());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        String errorMsg = error.getDesc();
                        // Wrapping the server error as a GoogleGamesError lets codes such as 1008
                        // reach the switch in bindAndSwitchGoogleGames.
                        mBindCallback.onError(new GoogleGamesError(errorCode, errorMsg));
                    }

                    @Override
                    public void onCancel() {
                        // A cancelled bind request logs out of Games before passing the cancel on.
                        R2GoogleGamesApi.logout(mAct);
                        mBindCallback.onCancel();
                    }
                }
        ).executeAsync();
    }

    /**
     * 弹出用于 切换账号 和 创建新账号的 对话框
     *
     * @param idString 显示给用户看的 提示语 的资源id
     */
    private void showAccountSwitchDialog(int idString) {

        String dialogTitle = mAct.getApplicationContext().getResources().getString(idString);
        // The dialog gets a single-element array holding the looked-up hint text.
        loginChoiceDialog = new LoginChoiceDialog(mAct, new String[]{dialogTitle});
        loginChoiceDialog.setOnChoiceListener(new LoginChoiceDialog.OnChoiceListener() {
            @Override
            public void onConfirm() {
                // Both buttons close the dialog and drop the reference before acting.
                if (null != loginChoiceDialog) {
                    loginChoiceDialog.cancel();
                    loginChoiceDialog = null;
                }
                R2Logger.e("user switches or creates the another r2Uid");

                R2Login r2Login = new R2Login(mCtx, null);
                // The login request is keyed on the same Games user id and account type that the
                // bind request used.
                r2Login.initThirdPartyUidLoginData(mGoogleGamesLoginResult.getUserId(),
                        AcctConstants.ACCOUNT_TYPE_GOOGLE_GAMES);
                r2Login.setRequestUrl(R2RequestURL.LOGIN.getUrl(mCtx));
                doRequest(r2Login);
            }

            @Override
            public void onCancel() {
                if (null != loginChoiceDialog) {
                    loginChoiceDialog.cancel();
                    loginChoiceDialog = null;
                }
                R2Logger.e("user cancels to switch or create the another r2Uid");
                R2GoogleGamesApi.logout(mAct);
                quitOnCompleted(-600, "operation cancel", null,null);
            }
        });
        loginChoiceDialog.show();
    }

    private void doRequest(final R2Login r2Login) {

        // A new thread runs each request, so executeSync blocks only this worker. The result is
        // posted to the main looper so that handleResponse and the callback run on the UI thread.
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                /* 数据处理在后台进行 */
                ResponseLoginData loginData = null;
                if (r2Login != null) {
                    loginData = r2Login.executeSync();
                }
                // Captured by the inner Runnable, so the value must be in a variable that is never
                // reassigned; loginData itself is reassigned.
                final ResponseLoginData data = loginData;

                /* 响应在UI线程中进行 */
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleResponse(data);
                    }
                });
            }
        });
        thread.start();
    }

    private void handleResponse(ResponseLoginData data) {

        // A null response is treated as a network failure: Games logout, then -601.
        if (data == null) {
            R2Logger.e("Login Failed [network problems]");
            R2GoogleGamesApi.logout(mAct);
            quitOnCompleted(-601, "network proplem", null,null);
        } else {
            R2Logger.d("switch Succeeded - " + data.toString());

            String retCode = data.getCode();
            String retMsg = data.getMsg();
            // Null code or message become empty strings, so the equals check and parseInt never
            // see null; an empty code falls into the -1 branch.
            if (null == retCode) {
                retCode = "";
            }
            if (null == retMsg) {
                retMsg = "";
            }
            if ("0".equals(retCode)) {
                /* 登陆成功 */
                try {
                    R2Logger.i("r2 uid = " + data.getR2Uid());
                    R2Logger.i("fb uid = " + data.getFBUid());
                    R2Logger.i("gp uid = " + data.getGPUid());
                    R2Logger.i("r2 username = " + data.getR2UserName());
                    R2Logger.i("r2 email account = " + data.getR2EmailAccount());
                    // The token is saved, and login info updated, only when the token is
                    // non-empty; the success result is sent either way.
                    if (R2Checker.isStringNotNullAndEmpty(data.getToken())) {
                        R2Logger.i("Login Successfully, get the valid token and save or update it now");
                        LoginInfoUpdateUtil.update(mCtx, data);
                        R2NewLoginTokenUtil.saveOrUpdateLoginToken(mCtx, data.getToken());

                    }
                    if (isNewR2Uid) {
                        quitOnCompleted
                                (AcctConstants.SWITCH_TO_NEW_ACCOUNT, "switch_to_new_account"
                                        , mGoogleGamesLoginResult,data);

                    } else {
                        quitOnCompleted
                                (AcctConstants.SWITCH_TO_OLD_ACCOUNT, "switch_to_old_account"
                                        , mGoogleGamesLoginResult,data);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    R2GoogleGamesApi.logout(mAct);
                    quitOnCompleted(-603, "unknown error", null,null);
                }
            } else {
                try {
                    // Non-zero numeric codes pass through, for example "1012" gives 1012;
                    // non-numeric codes give -1 with the server message.
                    int retCodeId = Integer.parseInt(retCode);
                    R2GoogleGamesApi.logout(mAct);
                    quitOnCompleted(retCodeId, retMsg, null,null);

                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    R2GoogleGamesApi.logout(mAct);
                    quitOnCompleted(-1, retMsg, null,null);
                }
            }
        }
    }

    /**
     * 处理1008错误
     */
    private void handle1008Error() {
        // 1008 uses the create-account hint, while 1009 and 1010 share the switch-account hint and
        // differ only in their log text.
        R2Logger.e("handle1008Error called");
        // 弹出创建新账号提示对话框
        showAccountSwitchDialog(getStringId(mCtx, "r2_as_dialog_create_account_hint"));
    }

    /**
     * 处理1009错误
     */
    private void handle1009Error() {
        R2Logger.e("handle1009Error called");
        // 弹出切换账号提示对话框
        showAccountSwitchDialog(getStringId(mCtx, "r2_as_dialog_switch_account_hint"));
    }

    private void handle1010Error() {
        R2Logger.e("handle1010Error called");
        // 弹出切换账号提示对话框
        showAccountSwitchDialog(getStringId(mCtx, "r2_as_dialog_switch_account_hint"));
    }

    /**
     * 获取String资源的id
     *
     * @param ctx     上下文
     * @param strName 资源名称
     * @return 资源id
     */
    private int getStringId(Context ctx, String strName) {
        // The resource is looked up by name at runtime; getIdentifier returns 0 when no string of
        // that name exists.
        return ctx.getResources().getIdentifier(strName, "string", ctx.getPackageName());
    }

    private void quitOnCompleted(int code, String msg, GoogleGamesUserInfo info, ResponseLoginData data) {
        if (mBindAndSwitchCallback != null) {
            // With no callback set, the result is dropped.
            mBindAndSwitchCallback.onCompleted(code, msg, info, data);
        }
    }
}
