package com.evrania.sdk.r2api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.evrania.sdk.R2GameAccountLogin;
import com.evrania.sdk.R2GameRoleListRequest;
import com.evrania.sdk.R2IdsRelationshipQuery;
import com.evrania.sdk.R2Login;
import com.evrania.sdk.R2LoginWithFacebookId;
import com.evrania.sdk.R2LoginWithGoogleAccountId;
import com.evrania.sdk.R2LoginWithGoogleGamesId;
import com.evrania.sdk.R2LoginWithGuest;
import com.evrania.sdk.R2LoginWithOnlyToken;
import com.evrania.sdk.R2RequestPermissionActivity;
import com.evrania.sdk.R2ThirdPartyUidUnbind;
import com.evrania.sdk.R2WebLogin;
import com.evrania.sdk.RTApiRequest;
import com.evrania.sdk.acct.AccountLoginDialog;
import com.evrania.sdk.acct.AccountManageDialog;
import com.evrania.sdk.acct.AcctCallback;
import com.evrania.sdk.acct.AcctConstants;
import com.evrania.sdk.acct.AcctUserTermsDialog;
import com.evrania.sdk.callbacks.R2Callback;
import com.evrania.sdk.callbacks.R2RequestPermissionCallback;
import com.evrania.sdk.common.utils.AppUtil;
import com.evrania.sdk.common.utils.DeviceActivationHelper;
import com.evrania.sdk.common.utils.DeviceUtil;
import com.evrania.sdk.common.utils.KeystoreUtil;
import com.evrania.sdk.common.utils.NickNameUtils;
import com.evrania.sdk.common.utils.R2Checker;
import com.evrania.sdk.common.utils.R2Logger;
import com.evrania.sdk.common.utils.R2LoginTokenUtil;
import com.evrania.sdk.common.utils.R2NewLoginTokenUtil;
import com.evrania.sdk.common.utils.RegexUtil;
import com.evrania.sdk.common.utils.ResourceIdUtil;
import com.evrania.sdk.common.utils.SharedPreferenceUtil;
import com.evrania.sdk.config.R2RequestURL;
import com.evrania.sdk.entity.R2Error;
import com.evrania.sdk.entity.R2GameRoleInfo;
import com.evrania.sdk.entity.response.ResponseBaseData;
import com.evrania.sdk.entity.response.ResponseBindThirdPartyUidData;
import com.evrania.sdk.entity.response.ResponseGameLoginData;
import com.evrania.sdk.entity.response.ResponseLoginData;
import com.evrania.sdk.entity.response.ResponseQueryIdsRelationshipData;
import com.evrania.sdk.entity.response.ResponseRoleListData;
import com.evrania.sdk.entity.response.ResponseUnbindThirdPartyUidData;
import com.evrania.sdk.entity.response.ResponseWebLoginData;
import com.evrania.sdk.facebook.R2FacebookApi;
import com.evrania.sdk.facebook.callbacks.FbICallback;
import com.evrania.sdk.facebook.entity.FbFriendInGame;
import com.evrania.sdk.facebook.entity.FbUserInfo;
import com.evrania.sdk.google.games.R2GoogleGamesApi;
import com.evrania.sdk.google.games.callback.GoogleGamesCallback;
import com.evrania.sdk.google.games.entity.GoogleGamesUserInfo;
import com.evrania.sdk.google.iab.IabResubmitOrderHelper;
import com.evrania.sdk.google.iab.R2GoogleIabApi;
import com.evrania.sdk.google.iab.callbacks.GoogleIabCallback;
import com.evrania.sdk.google.iab.entity.GoogleIabProduct;
import com.evrania.sdk.google.iab.entity.GoogleIabResult;
import com.evrania.sdk.google.iab.utils.AdvertisingIdClient;
import com.evrania.sdk.invite.InviteApi;
import com.evrania.sdk.line.R2Line;
import com.evrania.sdk.network.ping.PingNetHelper;
import com.evrania.sdk.r2api.ad.R2AdCallback;
import com.evrania.sdk.r2api.ad.R2AdImageDialog;
import com.evrania.sdk.r2api.callback.GGBindAndSwitchCallback;
import com.evrania.sdk.r2api.callback.R2APICallback;
import com.evrania.sdk.r2api.helper.FacebookBindOrSwitchHelper;
import com.evrania.sdk.r2api.helper.GoogleAccountBindOrSwitchHelper;
import com.evrania.sdk.r2api.helper.GoogleGamesBindAndSwitchHelper;
import com.evrania.sdk.r2api.helper.GoogleGamesBindOrSwitchHelper;
import com.evrania.sdk.r2api.helper.R2BindOrSwitchHelper;
import com.evrania.sdk.tpp.TppApi;
import com.evrania.sdk.tpp.molpay.R2WebActivity;
import com.evrania.sdk.track.TrackEvent;
import com.evrania.sdk.track.sdkservice.R2SdkTrackApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Main class of the sdk_plugin
 */
public class R2SDKAPI {

    /**
     * Without volatile, the double-checked locking in getInstance() is not sound: another thread
     * could see a non-null reference to an object whose constructor has not finished.
     */
    private static volatile R2SDKAPI instance;

    private boolean isDebugMode;
    /**
     * mAppContext is static and set only by initApp. getViewId, getString,
     * queryR2UidByThirdPartyUidSync and the success path of loginWithAccountPasswordInGame all
     * read it, so initApp must run first.
     */
    private static Application mAppContext;
    private Activity gameAct;
    private R2APICallback<ResponseLoginData> loginCallback;
    private AccountManageDialog acctManageDialog;
    private R2GameRoleInfo roleInfo = null;
    /**
     * This stays "" until the background lookup started by initApp stores a value.
     */
    private volatile String mGpAdId = "";


    private R2SDKAPI() {
        R2Logger.i("R2SDKAPI instance created");
    }

    /**
     * This is a lazy singleton. The outer check skips the lock once the instance exists. The inner
     * check stops two threads that both saw null from each creating an instance.
     */
    public static R2SDKAPI getInstance() {
        if (instance == null) {
            synchronized (R2SDKAPI.class) {
                if (instance == null) {
                    instance = new R2SDKAPI();
                }
            }
        }
        return instance;
    }

    /**
     * @param app please invoke the method in override method named onCreate in your application<br>
     *            obtain the application object Application
     */
    public void initApp(Application app) {
        // A later call replaces the stored Application, and every init step below runs again.
        mAppContext = app;

        // print the SHA1 and hash key for test
        KeystoreUtil.getKeyHashes(mAppContext);
        KeystoreUtil.getSHA1Print(mAppContext);
        // start checking the network status
        PingNetHelper.getInstance().startPingNet(mAppContext);
        // send the activation flag to sdk server
        DeviceActivationHelper.getInstance().sendActivationFlagToSdkServerIfHasNotYet(mAppContext);
        // initialize google iab
        R2GoogleIabApi.init(mAppContext);
        // initialize the facebook sdk api
        R2FacebookApi.doFbInit(mAppContext);
        // track the event of sdk init
        R2SdkTrackApi.getInstance().trackSdkInit(app);
        // fetch the google advertising id in the background
        initGpAdId(app);
    }

    /**
     * The lookup runs on its own thread, so initApp returns before the id is known. If the lookup
     * throws, the exception is only printed and mGpAdId keeps its previous value.
     */
    private void initGpAdId(final Application app) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mGpAdId = AdvertisingIdClient.getGoogleAdId(app);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        })).start();
    }


    /**
     * This returns "" until the background lookup has finished, and also when the lookup failed.
     */
    public String getGpAdId() {
        return mGpAdId;
    }

    public boolean isDebugMode() {
        return isDebugMode;
    }

    /**
     * The flag is only stored here and read back by isDebugMode().
     */
    public void setDebugMode(boolean isDebugMode) {
        this.isDebugMode = isDebugMode;
    }

    /**
     * This is null until gameRoleAccountLogin succeeds. After that it holds the role from the
     * latest successful call.
     */
    public R2GameRoleInfo getR2GameRoleInfo() {
        return roleInfo;
    }

    /**
     * 拉取登录界面
     *
     * @param activity
     * @param callback
     */
    public void loginWithUI(Activity activity, R2APICallback<ResponseLoginData> callback) {
        // The activity and callback are kept in fields because the terms callback reads them
        // later. A second call made before the terms dialog completes replaces them, so the login
        // UI opens with the newest activity and callback.
        this.gameAct = activity;
        this.loginCallback = callback;

        // On first use the terms dialog is shown, and the login UI opens only after it completes.
        if (SharedPreferenceUtil.alreadyReadUserTerms(gameAct.getBaseContext())) {
            launchLoginUI(gameAct, loginCallback);
        } else {
            launchUserTermsUI(gameAct,new AcctCallback(){

                @Override
                public void onCompleted(int code, String msg) {
                    // code and msg are ignored, so any completion of the terms dialog opens the
                    // login UI.
                    launchLoginUI(gameAct, loginCallback);
                }
            });
        }
    }

    /**
     * 拉取用户条款界面
     *
     * @param activity
     */
    public void launchUserTermsUI(Activity activity, AcctCallback callback) {
        AcctUserTermsDialog  acctUserTermsDialog = new AcctUserTermsDialog(activity, callback);
        acctUserTermsDialog.open();
    }
    /**
     * 拉取登录界面
     *
     * @param activity
     */
    public void launchLoginUI(Activity activity, R2APICallback<ResponseLoginData> callback) {
        // This also overwrites the fields that loginWithUI set.
        this.gameAct = activity;
        this.loginCallback = callback;
        AccountLoginDialog acctLoginDialog = new AccountLoginDialog(gameAct, loginCallback);
        acctLoginDialog.open();
    }

    /**
     * 拉取账号管理界面
     *
     * @param activity intention context object
     */
    public void launchAccountManagementUI(Activity activity, AcctCallback callback) {
        // Only the most recent dialog is kept in the field; a new call replaces the reference.
        acctManageDialog = new AccountManageDialog(activity, callback);
        acctManageDialog.open();
    }

    /**
     * login with guest protocol
     *
     * @param activity currently used activity
     * @param callback the method will be called after login succeed<br/>
     */
    public void loginWithGuest(Activity activity, R2Callback<ResponseLoginData> callback) {
        R2Logger.i("R2SDKAPI.loginWithGuest(...) called in the thread = " + Thread.currentThread().getId());

        // The attempt is tracked before the login request starts, whatever its outcome.
        R2SdkTrackApi.getInstance().trackBeforeThirdLogin(activity, "guest");

        R2LoginWithGuest r2LoginWithGuest = new R2LoginWithGuest(activity, callback);
        r2LoginWithGuest.doLogin();
    }

    /**
     * official logout method
     *
     * @param activity currently used activity
     */
    public void logout(Activity activity) {
        R2Logger.d("R2SDKAPI.logout(...) called in the thread : " + Thread.currentThread().getId());
        // A null activity is only logged: nothing is tracked and the login token is kept.
        if (activity == null) {
            R2Logger.e("argument must not be null");
            return;
        }

        R2SdkTrackApi.getInstance().trackLogout(activity);

        // Tracking runs first, while the session still exists. The stored login token is deleted
        // next, and only then are the third-party sessions ended.
        R2NewLoginTokenUtil.deleteLoginToken(activity.getBaseContext());
        // logout the facebook account
        if (R2FacebookApi.isLogin()) {
            R2FacebookApi.logout();
        }

        // The Google account is signed out only when a Google Games session exists. Otherwise the
        // Google account stays signed in; logoutGoogleAccount() signs it out on its own.
        if (R2GoogleGamesApi.hasLoggedIn(activity)) {
            R2GoogleGamesApi.logout(activity);
            R2GoogleGamesApi.logoutGoogleAccount(activity);
        }

        // Line is logged out on every call, unlike Facebook and Google Games, which are checked
        // first.
        R2Line.getInstance().logout(activity);
    }

    public void bindGoogleGames(Activity activity, String token, R2APICallback<ResponseBindThirdPartyUidData> callback) {
        R2Logger.d("R2SDKAPI bindGoogleGames() is called in the thread : " + Thread.currentThread().getId());
        // Invalid arguments are only logged and the callback is never invoked, so the caller gets
        // no result. The other bind and switch methods behave the same way.
        if (activity == null || TextUtils.isEmpty(token) || callback == null) {
            R2Logger.e("arguments must not be null");
            return;
        }

        // The current Google Games session is signed out before the bind helper starts, and it
        // stays signed out even if the bind later fails.
        R2GoogleGamesApi.logout(activity);

        GoogleGamesBindOrSwitchHelper googleGamesBindHelper = new GoogleGamesBindOrSwitchHelper(
                token, activity, callback);
        googleGamesBindHelper.execute();
    }

    public void switchByGoogleGames(Activity activity, boolean enableCreateTheNewAccount, R2APICallback<ResponseLoginData> callback) {
        R2Logger.d("R2SDKAPI switchByGoogleGames(enableCreateTheNewAccount) is called in the thread : " + Thread.currentThread().getId());
        if (activity == null || callback == null) {
            R2Logger.e("arguments must not be null");
            return;
        }

        // This is the token-less constructor, unlike bindGoogleGames. enableCreateNewAccount is
        // assigned before execute() is called.
        R2BindOrSwitchHelper googleGamesSwitchHelper = new GoogleGamesBindOrSwitchHelper(activity, callback);
        googleGamesSwitchHelper.enableCreateNewAccount = enableCreateTheNewAccount;
        googleGamesSwitchHelper.execute();
    }

    public void bindAndSwitchGoogleGames(Activity activity, String accessToken, GGBindAndSwitchCallback callback) {
        R2Logger.d("R2SDKAPI bindAndSwitchGoogleGames() is called in the thread : " + Thread.currentThread().getId());
        if (activity == null || TextUtils.isEmpty(accessToken) || callback == null) {
            R2Logger.e("arguments must not be null");
            return;
        }

        // Unlike bindGoogleGames, no Google Games logout happens before this helper runs.
        GoogleGamesBindAndSwitchHelper googleGamesBindAndSwitchHelper = new GoogleGamesBindAndSwitchHelper(activity, accessToken);
        googleGamesBindAndSwitchHelper.bindAndSwitchGoogleGames(callback);
    }


    /**
     * login with the google games uid
     */
    public void loginWithGoogleGamesUid(Activity activity, R2Callback<ResponseLoginData> callback) {
        R2Logger.i("R2SDKAPI.loginWithGoogleGamesUid(...) called in the thread = " + Thread.currentThread().getId());

        R2SdkTrackApi.getInstance().trackBeforeThirdLogin(activity, "google_games");

        R2LoginWithGoogleGamesId r2LoginWithGoogleGames = new R2LoginWithGoogleGamesId(activity, callback);
        r2LoginWithGoogleGames.doLogin();
    }

    public void bindGoogleAccount(Activity activity, String userID, R2APICallback<ResponseBindThirdPartyUidData> callback) {
        R2Logger.d("R2SDKAPI.bindGoogleAccount() is called in the thread : " + Thread.currentThread().getId());
        if (activity == null || TextUtils.isEmpty(userID) || callback == null) {
            R2Logger.e("arguments must not be null");
            return;
        }

        GoogleAccountBindOrSwitchHelper googleAccountBindHelper = new GoogleAccountBindOrSwitchHelper(
                userID, activity, callback);
        googleAccountBindHelper.execute();
    }

    public void switchByGoogleAccount(Activity activity, boolean enableCreateTheNewAccount, R2APICallback<ResponseLoginData> callback) {
        R2Logger.d("R2SDKAPI.switchByGoogleAccount(enableCreateTheNewAccount) is called in the thread : " + Thread.currentThread().getId());
        if (activity == null || callback == null) {
            R2Logger.e("arguments must not be null");
            return;
        }

        R2BindOrSwitchHelper googleAccountSwitchHelper = new GoogleAccountBindOrSwitchHelper(
                activity, callback);
        // The flag is set before execute(), as in the other switch methods.
        googleAccountSwitchHelper.enableCreateNewAccount = enableCreateTheNewAccount;
        googleAccountSwitchHelper.execute();
    }

    /**
     * login with the google account uid
     */
    public void loginWithGoogleAccountUid(Activity activity, R2Callback<ResponseLoginData> callback) {
        R2Logger.i("R2SDKAPI.loginWithGoogleAccountUid(...) called in the thread = " + Thread.currentThread().getId());

        R2SdkTrackApi.getInstance().trackBeforeThirdLogin(activity, "google_play");

        R2LoginWithGoogleAccountId r2LoginWithGoogleAccount = new R2LoginWithGoogleAccountId(activity, callback);
        r2LoginWithGoogleAccount.doLogin();
    }

    public void logoutGoogleAccount(Activity activity) {
        R2Logger.d("R2SDKAPI.logoutGoogleAccount is called in the thread : " + Thread.currentThread().getId());
        R2GoogleGamesApi.logoutGoogleAccount(activity);
    }

    public void googlePreRegistrationBonus(Context mContext, String orderId, String base64EncodedPublicKey,
                                           String signedData, String signature, String inAppDataSignature) {
        // initData is called before start() on the object returned by getInstance(mContext).
        IabResubmitOrderHelper.getInstance(mContext).initData(orderId, base64EncodedPublicKey, signedData, signature, inAppDataSignature);
        IabResubmitOrderHelper.getInstance(mContext).start();
    }

    public void bindFacebook(Activity activity, String tokenInfo, R2APICallback<ResponseBindThirdPartyUidData> callback) {
        R2Logger.d("R2SDKAPI bindFacebook() is called in the thread : " + Thread.currentThread().getId());
        if (activity == null || TextUtils.isEmpty(tokenInfo) || callback == null) {
            R2Logger.e("arguments must not be null");
            return;
        }
        FacebookBindOrSwitchHelper fbBindHelper = new FacebookBindOrSwitchHelper(tokenInfo, activity, callback);
        fbBindHelper.execute();
    }

    public void switchByFacebook(Activity activity, boolean enableCreateTheNewAccount, R2APICallback<ResponseLoginData> callback) {
        R2Logger.d("R2SDKAPI switchByFacebook(enableCreateTheNewAccount) is called in the thread : " + Thread.currentThread().getId());
        if (activity == null || callback == null) {
            R2Logger.e("arguments must not be null");
            return;
        }
        R2BindOrSwitchHelper facebookSwitchHelper = new FacebookBindOrSwitchHelper(activity, callback);
        facebookSwitchHelper.enableCreateNewAccount = enableCreateTheNewAccount;
        facebookSwitchHelper.execute();
    }

    public void loginWithFacebookUid(Activity activity, R2Callback<ResponseLoginData> callback) {
        R2Logger.i("R2SDKAPI.loginWithFacebookUid(...) called in the thread = " + Thread.currentThread().getId());

        R2SdkTrackApi.getInstance().trackBeforeThirdLogin(activity, "facebook");

        R2LoginWithFacebookId r2LoginWithFacebook = new R2LoginWithFacebookId(activity, callback);
        r2LoginWithFacebook.doLogin();
    }

    public void logoutFacebookAccount() {
        R2Logger.d("R2SDKAPI.logoutFacebookAccount is called in the thread : " + Thread.currentThread().getId());
        R2FacebookApi.logout();
    }

    /**
     * This method is private. It is reached only through the "12" branch of
     * loginWithNewThirdPartyUid.
     */
    private void loginWithLineUid(Activity activity, R2Callback<ResponseLoginData> callback) {
        R2Logger.i("R2SDKAPI.loginWithLineUid(...) called in the thread = " + Thread.currentThread().getId());
        R2Line.getInstance().doLogin(activity, callback);
    }

    /**
     * This method is private. It is reached only through the "12" branch of
     * bindWithNewThirdPartyUid.
     */
    private void bindLine(Activity activity, String userID, R2APICallback<ResponseBindThirdPartyUidData> callback) {
        R2Logger.i("R2SDKAPI.bindLine(...) called in the thread = " + Thread.currentThread().getId());
        R2Line.getInstance().bindLine(activity, userID, callback);
    }

    /**
     * This method is private. It is reached only through the "12" branch of
     * switchByNewThirdPartyUid.
     */
    private void switchByLine(Activity activity, boolean enableCreateTheNewAccount, R2APICallback<ResponseLoginData> callback) {
        R2Logger.i("R2SDKAPI.switchByLine(...) called in the thread = " + Thread.currentThread().getId());
        R2Line.getInstance().switchByLine(activity, enableCreateTheNewAccount, callback);
    }

    /**
     * show the advertisement dialog
     */
    public void showAdImage(Activity activity, R2AdCallback callback) {
        R2Logger.d("R2SDKAPI showAdImage() is called in the thread : " + Thread.currentThread().getId());
        if (activity == null || callback == null) {
            R2Logger.e("arguments must not be null");
            return;
        }

        R2AdImageDialog.showWithCallback(activity, callback);
    }

    /**
     * the method is for sharing the link of the game
     * with the external apps
     *
     * @param context  the current activity
     * @param serverId the server id of the player
     * @param roleId   the role id of the player
     * @param roleName the role name of the player
     * @param icon     the avatar of the player
     * @param callback the callback of the share
     */
    public void share(Context context, String serverId, String roleId, String roleName,
                      String icon, R2APICallback<Void> callback) {
        R2Logger.d("serverid: " + serverId + ", roleid: " + roleId
                + ", rolename: " + roleName + ", icon: " + icon);
        InviteApi.share(context, serverId, roleId, roleName, icon, callback);
    }

    /**
     * report the invitation process to the sdk's server
     *
     * @param context  the current context
     * @param serverId the server id of the player
     * @param roleId   the role id of the player
     * @param roleName the role name of the player
     */
    public void reportInvitation(Context context, String serverId, String roleId, String roleName) {
        R2Logger.d("serverid: " + serverId + ", roleid: " + roleId + ", rolename: " + roleName);
        InviteApi.reportInvitation(context, serverId, roleId, roleName);
    }

    /**
     * 拉取国内外支付渠道 molpay
     */
    public void startMolPay(Context context, String serverId, String roleId, String roleName, String amount,
                            String productName, R2Callback<String> callback
    ) {
        R2WebActivity.start(context, serverId, roleId, roleName, amount, productName, callback);
    }

    /**
     * @return the Application Context
     */
    public Context getApplication() {
        // This only logs before initApp and still returns null.
        if (mAppContext == null) {
            R2Logger.e("please complete sdk_plugin  initialization first");
        }
        return mAppContext;
    }

    /**
     * get the id of the specified layout or resource or others....<br/>
     * attention：the method should be used in the application context
     *
     * @param id name of the resource
     * @return the id of the resource
     */
    public int getViewId(String id) {
        return ResourceIdUtil.getId(mAppContext, id);
    }

    /**
     * get the string value of the specified resource by its name <br/>
     * <strong>attention：
     * the method should be used in the application context. </strong>
     *
     * @param id name of the resource
     * @return value of the string resource
     */
    public String getString(String id) {
        int stringId = ResourceIdUtil.getStringId(mAppContext, id);
        // This dereferences mAppContext directly, so it throws NullPointerException before
        // initApp. Resources.getString throws NotFoundException when the id names no string
        // resource.
        return mAppContext.getResources().getString(stringId);
    }

    /**
     * @param context current context
     * @return true means existed, false means not
     */
    public boolean isTokenExists(Context context) {
        R2Logger.i("R2SDKAPI.isTokenExists(...) called");
        // The token is read through R2LoginTokenUtil, while logout and
        // loginWithAccountPasswordInGame use R2NewLoginTokenUtil.
        String token = R2LoginTokenUtil.getLoginToken(context);
        // A null token and an empty token both count as absent.
        return !TextUtils.isEmpty(token);
    }

    /**
     * login only with token
     *
     * @param activity
     * @param callback
     */
    public void loginWithToken(Activity activity, R2Callback<ResponseLoginData> callback) {
        R2Logger.e("R2SDKAPI.loginWithToken(...) called in the thread = " + Thread.currentThread().getId());

        R2SdkTrackApi.getInstance().trackBeforeThirdLogin(activity, "token");

        R2LoginWithOnlyToken r2LoginWithToken = new R2LoginWithOnlyToken(activity, callback);
        r2LoginWithToken.doLogin();
    }

    public void gameRoleAccountLogin(
            final Context context,
            final String r2Uid,
            final String roleId,
            final String roleName,
            final String roleLevel,
            final String serverId,
            final String ext,
            boolean isNewRole,
            final R2Callback<ResponseGameLoginData> callback) {
        R2Logger.i("R2SDKAPI.gameRoleAccountLogin(...) called in the thread = " + Thread.currentThread().getId());
        R2GameAccountLogin r2GameAccountLogin = new R2GameAccountLogin(
                context, new R2Callback<ResponseGameLoginData>() {
            @Override
            public void onSuccess(ResponseGameLoginData responseData) {

                // roleInfo is replaced only on success, and before the caller's callback runs, so
                // getR2GameRoleInfo() already returns the new role inside onSuccess. Cancel and
                // error leave the previously stored role untouched.
                roleInfo = new R2GameRoleInfo();
                roleInfo.setR2Uid(r2Uid);
                roleInfo.setRoleId(roleId);
                roleInfo.setRoleName(roleName);
                roleInfo.setLevel(roleLevel);
                roleInfo.setServerId(serverId);
                roleInfo.setExt(ext);

                // The caller's callback may be null. The request still runs and the role is still
                // stored.
                if (callback != null) {
                    callback.onSuccess(responseData);
                }
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onError(R2Error r2Error) {
                if (callback != null) {
                    callback.onError(r2Error);
                }
            }
        });
        // The uid and role data are set before the URL, and all of it before executeAsync().
        r2GameAccountLogin.setR2Uid(r2Uid);
        r2GameAccountLogin.initGameLoginData(
                roleId, roleName, roleLevel, serverId, ext);
        // notice the sdk server that is a new role just created
        if (isNewRole) {
            R2Logger.i("the game role is just created...");
            String createRoleUrl = R2RequestURL.GAME_CREATE_ROLE.getUrl(context);
            r2GameAccountLogin.setRequestUrl(createRoleUrl);
        } else {
            String gameAccountLoginUrl = R2RequestURL.GAME_LOGIN.getUrl(context);
            r2GameAccountLogin.setRequestUrl(gameAccountLoginUrl);
        }
        r2GameAccountLogin.executeAsync();
    }

    /**
     * get the game role list of current user
     *
     * @param context  your current activity
     * @param r2Uid    the r2_uid got from the login api
     * @param callback the callback of the request
     */
    public void getGameRoleList(
            Context context,
            String r2Uid,
            R2Callback<ResponseRoleListData> callback) {
        R2Logger.i("R2SDKAPI.getGameRoleList(...) called...");
        R2GameRoleListRequest roleListRequest = new R2GameRoleListRequest(
                context, callback);
        roleListRequest.setR2Uid(r2Uid);
        roleListRequest.executeAsync();
    }

    /**
     * gift code consumption
     *
     * @param context
     * @param serverId
     * @param roleId
     * @param code
     * @param region
     * @param callback
     */
    public void consumeGiftCode(Context context,
                                String serverId,
                                String roleId,
                                String code,
                                String region,
                                final R2Callback<ResponseBaseData> callback) {
        R2Logger.e("R2SDKAPI.consumeGiftCode(...) called in the thread = " + Thread.currentThread().getId());

        HashMap<String, String> param = new HashMap<>();
        param.put("serverId", serverId);
        param.put("roleId", roleId);
        param.put("code", code);


        RTApiRequest gfRequest = new RTApiRequest(context, "enplatCode", "sendPackageCode", param);
        // With a null or empty region, the request keeps the URL RTApiRequest chose. region itself
        // is never added to the parameters.
        if (!TextUtils.isEmpty(region)) {
            // The region is inserted into the gateway host name, so "eu" yields a host beginning
            // "gateway-eu.".
            gfRequest.setUrl("https://gateway-" + region + ".gamesdk.example/");
        }

        gfRequest.executeAsyncWithCallback(callback);
    }

    /**
     * report the players' behavior
     *
     * @param context
     * @param serverId
     * @param roleId
     * @param roleName
     * @param type
     * @param reportRid
     * @param reportRoleId
     * @param content
     * @param recordType
     * @param callback
     */
    public void reportPlayer(Context context,
                             String serverId,
                             String roleId,
                             String roleName,
                             String type,
                             String reportRid,
                             String reportRoleId,
                             String content,
                             String recordType,
                             final R2Callback<ResponseBaseData> callback) {
        R2Logger.e("R2SDKAPI.reportPlayer(...) called in the thread = " + Thread.currentThread().getId());

        // Unlike consumeGiftCode, the parameters are added one by one with addPostData, and there
        // is no region override.
        RTApiRequest request = new RTApiRequest(context, "enplatReport", "report");
        request.addPostData("serverId", serverId);
        request.addPostData("roleId", roleId);
        request.addPostData("roleName", roleName);
        request.addPostData("type", type);
        request.addPostData("reportRid", reportRid);
        request.addPostData("reportRoleId", reportRoleId);
        request.addPostData("content", content);
        request.addPostData("recordType", recordType);

        request.executeAsyncWithCallback(callback);
    }

    /**
     * Unbind the third party uid in the sdk server
     *
     * @param context       the context of the activity
     * @param r2Uid         the r2_uid got from the API login
     * @param thirdPartyUid the third party uid to unbind
     * @param callback      the callback of the request
     */
    public void unbindThirdPartyUid(Context context,
                                    String r2Uid,
                                    String thirdPartyUid,
                                    R2Callback<ResponseUnbindThirdPartyUidData> callback) {
        R2Logger.i("R2SDKAPI.unbindThirdPartyUid(...) called in the thread = " + Thread.currentThread().getId());
        // Only the callback and the two ids are checked. context is passed on as given.
        if (callback == null || TextUtils.isEmpty(r2Uid)
                || TextUtils.isEmpty(thirdPartyUid)) {
            R2Logger.e("error: the api is called with null arguments");
            return;
        }

        R2ThirdPartyUidUnbind r2ThirdPartyUidUnbind = new R2ThirdPartyUidUnbind(
                context, r2Uid, thirdPartyUid, callback);
        r2ThirdPartyUidUnbind.executeAsync();
    }

    public void loginWithNewThirdPartyUid(Activity activity, String thirdPartyType, R2Callback<ResponseLoginData> callback) {
        R2Logger.e("R2SDKAPI.loginWithNewThirdPartyUid() called, thread = "
                + Thread.currentThread().getId());
        R2Logger.e("thirdPartyType = " + thirdPartyType);

        // A switch on a String throws NullPointerException when thirdPartyType is null. "8"
        // selects Google account, "3" Google Games, "2" Facebook, "12" Line and "5" guest. Any
        // other value is only logged, and the callback is never called.
        switch (thirdPartyType) {
            case AcctConstants.ACCOUNT_TYPE_GOOGLE:
                loginWithGoogleAccountUid(activity, callback);
                break;
            case AcctConstants.ACCOUNT_TYPE_GOOGLE_GAMES:
                loginWithGoogleGamesUid(activity, callback);
                break;
            case AcctConstants.ACCOUNT_TYPE_FACEBOOK:
                loginWithFacebookUid(activity, callback);
                break;
            case AcctConstants.ACCOUNT_TYPE_LINE:
                loginWithLineUid(activity, callback);
                break;
            case AcctConstants.ACCOUNT_TYPE_GUEST:
                loginWithGuest(activity, callback);
                break;
            default:
                R2Logger.e(" no this thirdPartyType");
        }

    }

    public void bindWithNewThirdPartyUid(Activity activity, String thirdPartyUid, String thirdPartyType, R2APICallback<ResponseBindThirdPartyUidData> callback) {
        R2Logger.e("R2SDKAPI.bindWithNewThirdPartyUid() called, thread = "
                + Thread.currentThread().getId());
        R2Logger.e("thirdPartyType = " + thirdPartyType);

        // There is no default branch and no guest case ("5"). An unmatched type does nothing at
        // all, not even a log line. thirdPartyUid is passed through as the token, tokenInfo or
        // userID of the chosen bind method.
        switch (thirdPartyType) {
            case AcctConstants.ACCOUNT_TYPE_GOOGLE:
                bindGoogleAccount(activity, thirdPartyUid, callback);
                break;
            case AcctConstants.ACCOUNT_TYPE_GOOGLE_GAMES:
                bindGoogleGames(activity, thirdPartyUid, callback);
                break;
            case AcctConstants.ACCOUNT_TYPE_FACEBOOK:
                bindFacebook(activity, thirdPartyUid, callback);
                break;
            case AcctConstants.ACCOUNT_TYPE_LINE:
                bindLine(activity, thirdPartyUid, callback);
                break;
        }
    }

    /**
     * This overload fixes enableCreateTheNewAccount to false.
     */
    public void switchByNewThirdPartyUid(Activity activity, String thirdPartyType, R2APICallback<ResponseLoginData> callback) {
        switchByNewThirdPartyUid(activity, false, thirdPartyType, callback);
    }

    public void switchByNewThirdPartyUid(Activity activity, boolean enableCreateTheNewAccount, String thirdPartyType, R2APICallback<ResponseLoginData> callback) {
        R2Logger.e("R2SDKAPI.switchByNewThirdPartyUid() called, thread = "
                + Thread.currentThread().getId());
        R2Logger.e("thirdPartyType = " + thirdPartyType);

        // The type codes match bindWithNewThirdPartyUid. An unmatched type silently does nothing,
        // and the callback is not called.
        switch (thirdPartyType) {
            case AcctConstants.ACCOUNT_TYPE_GOOGLE:
                switchByGoogleAccount(activity, enableCreateTheNewAccount, callback);
                break;
            case AcctConstants.ACCOUNT_TYPE_GOOGLE_GAMES:
                switchByGoogleGames(activity, enableCreateTheNewAccount, callback);
                break;
            case AcctConstants.ACCOUNT_TYPE_FACEBOOK:
                switchByFacebook(activity, enableCreateTheNewAccount, callback);
                break;
            case AcctConstants.ACCOUNT_TYPE_LINE:
                switchByLine(activity, enableCreateTheNewAccount, callback);
                break;
        }

    }

    /**
     * get the web login token from the sdk server for the game
     *
     * @param activity activity
     * @param r2Uid    the r2_uid of current player
     * @param callback the callback of the method
     */
    public void getWebLoginToken(Activity activity, String r2Uid, final R2Callback<ResponseWebLoginData> callback) {
        R2Logger.e("R2SDKAPI.getWebLoginToken() called in the thread = "
                + Thread.currentThread().getId());
        R2WebLogin r2WebLogin = new R2WebLogin(activity, r2Uid, callback);
        r2WebLogin.executeAsync();
    }

    public ResponseWebLoginData getWebLoginTokenSync(Activity activity, String r2Uid) {
        R2Logger.e("R2SDKAPI.getWebLoginTokenSync() called in the thread = " + Thread.currentThread().getId());
        // No callback is given; the result comes only from the return value of executeSync().
        R2WebLogin r2WebLogin = new R2WebLogin(activity, r2Uid, null);
        return r2WebLogin.executeSync();
    }

    /**
     * Request permission at runtime
     *
     * @param activity   the activity
     * @param permission the permission to be requested
     * @param callback   the callback listened to the results of requests for permissions
     */
    public void requestPermission(Activity activity, String permission, R2RequestPermissionCallback callback) {
        R2Logger.e("requestPermission() -- permission = " + permission
                + ", called in the thread = " + Thread.currentThread().getId());
        // Below Android 6.0, or when the target SDK is below M, permissions are granted at install
        // time. The permission is reported as granted at once, synchronously, without asking the
        // user.
        if (!DeviceUtil.isAndroidSixPointZeroOrHigher() || !DeviceUtil.isTargetSDKVersionExceedM(activity)) {
            R2Logger.e("sdk no need to requset permission = "
                    + permission + ",  at run time, it is considered to be granted the permission");
            callback.onGranted(new String[]{permission});
            return;
        }
        R2Logger.e("sdk is or exceeds 23, so need to request permission = " + permission);
        // If the permission is already granted, onGranted is called synchronously with a
        // one-element array holding the requested permission.
        if (ContextCompat.checkSelfPermission(activity, permission)
                == PackageManager.PERMISSION_GRANTED) {
            R2Logger.e("the permission = " + permission + ", is already granted");
            callback.onGranted(new String[]{permission});
            return;
        }
        // launch the request permission activity to request for the specified permission
        R2RequestPermissionActivity.launchActivity(activity, permission, callback);
    }

    /**
     * login with the account's email and password
     *
     * @param activity context activity
     * @param email    Email
     * @param password password
     * @param callback callback
     */
    public void loginWithAccountPassword(Activity activity, String email, String password,
                                         final R2Callback<ResponseLoginData> callback) {
        R2Logger.i("loginWithAccountPassword() called in the thread = " + Thread.currentThread().getId());
        // Only the callback is checked here. Empty email or password values are passed on to the
        // request.
        if (callback == null) {
            R2Logger.e("loginWithAccountPassword() called with no callback");
            return;
        }

        R2Login r2Login = new R2Login(activity, callback);
        r2Login.initR2AccountLoginData(email, password);
        r2Login.setRequestUrl(R2RequestURL.LOGIN.getUrl(activity));
        r2Login.executeAsync();
    }

    /**
     * the login interface provided to the game side, checks the formats of the email and password
     * and saves the login token after login succeeded
     *
     * @param email    Email
     * @param password password
     * @param callback callback
     */
    public void loginWithAccountPasswordInGame(Activity activity, String email, String password,
                                               final R2Callback<ResponseLoginData> callback) {
        R2Logger.i("loginWithAccountPasswordInGame() called in the thread = " + Thread.currentThread().getId());

        // Format checks run before any request is sent. Failures reach callback.onError
        // synchronously, before this method returns, with code "301" for the email or "303" for
        // the password.
        if(!RegexUtil.validEmail(email)){
            callback.onError(new R2Error("301","Email address format is not correct"));
            return;
        }

        if(!RegexUtil.validPassword(password)){
            callback.onError(new R2Error("303","Password format is not correct"));
            return;
        }

        loginWithAccountPassword(activity, email, password, new R2Callback<ResponseLoginData>() {
            @Override
            public void onSuccess(ResponseLoginData responseData) {
                // The token is saved through mAppContext, so initApp must have run. It is saved
                // before success is forwarded, so the caller's onSuccess already finds the stored
                // token.
                R2NewLoginTokenUtil.saveOrUpdateLoginToken(mAppContext,responseData.getToken());

                callback.onSuccess(responseData);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onError(R2Error r2Error) {
                callback.onError(r2Error);
            }
        });
    }

    public ResponseLoginData loginWithAccountPasswordSync(Activity activity, String email, String password) {
        R2Logger.i("loginWithAccountPasswordSync() called in the thread = " + Thread.currentThread().getId());
        // A null return here means email or password was null or empty.
        if (R2Checker.isStringNullOrEmpty(email) || R2Checker.isStringNullOrEmpty(password)) {
            R2Logger.i("loginWithAccountPasswordSync() called with null arguments");
            return null;
        }

        // No callback is given; the result comes only from the return value of executeSync().
        R2Login r2Login = new R2Login(activity, null);
        r2Login.initR2AccountLoginData(email, password);
        r2Login.setRequestUrl(R2RequestURL.LOGIN.getUrl(activity));

        return r2Login.executeSync();
    }

    public void rateAppInGooglePlay(Activity activity) {
        AppUtil.rateAppInGooglePlay(activity);
    }

    public String getFacebookName(Context context, String fbUid) {
        R2Logger.d("R2SDKAPI getFacebookName called, fbUid = " + fbUid);
        return NickNameUtils.getFbNickname(context, fbUid);
    }


    /**
     * get the sign up name of google games
     *
     * @param context
     * @param googleGamesUid google games UID
     * @return the sign up name of google games
     */
    public String getGoogleGamesName(Context context, String googleGamesUid) {
        R2Logger.d("R2SDKAPI getGoogleGamesName called, googleGamesUid = " + googleGamesUid);
        return NickNameUtils.getGoogleGamesNickname(context, googleGamesUid);
    }

    /**
     * get the name of the line account
     *
     * @param context
     * @return the name of the line account
     */
    public String getLineName(Context context) {
        return R2Line.getInstance().getLineName(context);
    }

    /**
     * for google games service api:<br/>
     * 登录服务
     *
     * @param activity 游戏主入口Activity
     * @param callback 回调函数
     */
    public void googlGamesServicesLogin(Activity activity, GoogleGamesCallback<GoogleGamesUserInfo> callback) {
        R2GoogleGamesApi.login(activity, callback);
    }

    /**
     * for google games service api:<br/>
     * 登出服务
     *
     * @param activity 游戏主入口Activity
     */
    public void googlGamesServicesLogout(Activity activity) {
        R2GoogleGamesApi.logout(activity);
    }

    /**
     * for google games service api:<br/>
     * 检查登录服务状态
     *
     * @param activity 游戏主入口Activity
     */
    public boolean googlGamesServicesHasLoggedIn(Activity activity) {
        return R2GoogleGamesApi.hasLoggedIn(activity);
    }

    /**
     * for google games service api:<br/>
     * 显示成就页面
     *
     * @param activity 游戏主入口Activity
     */
    public void showAchievements(Activity activity) {
        R2GoogleGamesApi.showAchievements(activity);
    }

    /**
     * for google games service api:<br/>
     * 快速解锁成就
     *
     * @param activity      游戏主入口Activity
     * @param achievementId 成就 Id
     * @return 解锁成功返回 true ，否则返回 false
     */
    public boolean unlockAchievement(Activity activity, String achievementId) {
        return R2GoogleGamesApi.unlockAchievement(activity, achievementId);
    }

    /**
     * for google games service api:<br/>
     * 快速解锁或过程解锁成就
     *
     * @param activity      游戏主入口Activity
     * @param achievementId 成就 Id
     * @param numSteps      成就需要步骤
     * @return 解锁成功返回 true ，否则返回 false
     */
    public boolean incrementAchievement(Activity activity, String achievementId, int numSteps) {
        return R2GoogleGamesApi.incrementAchievement(activity, achievementId, numSteps);
    }

    /**
     * for google iab api:<br/>
     * 发起交易請求
     *
     * @param activity 游戏主入口Activity
     * @param callback 回调函数
     */
    public void googlePay(Activity activity, final String productId, final String productName,
                          final String serverId, final String roleId, final String roleName,
                          final String extInfo,
                          GoogleIabCallback<GoogleIabResult> callback) {
        R2GoogleIabApi.doIabPay(activity, productId, productName, serverId, roleId, roleName,
                extInfo, callback);
    }

    /**
     * for google iab api:<br/>
     * 取得google商品信息
     *
     * @param context    环境Context
     * @param skuIds     商品ID
     * @param callback   回调函数
     */
    public void getGoogleIabProducts(Context context, final ArrayList<String> skuIds,
                                     GoogleIabCallback<HashMap<String, GoogleIabProduct>> callback) {
        R2GoogleIabApi.getIabProducts(context, skuIds, callback);
    }

    /**
     * for facebook api: <br/>
     * Share the linkContent to the facebook account
     *
     * @param activity the activity calling the api
     * @param url      the url to share
     * @param callback the callback for the share
     */
    public void shareLinkContent(Activity activity, String url, FbICallback<String> callback) {
        R2FacebookApi.shareLinkContent(activity, url, callback);
    }

    /**
     * for facebook api: <br/>
     * Get all the game friends of current user.<b>
     * notice: current user must have logged in the Api doFbLogin() in the before.
     *
     * @param activity context activity
     * @param callback callback
     */
    public void getAllFriendsInGame(Activity activity, FbICallback<List<FbFriendInGame>> callback) {
        // The activity argument is not used; only the callback is passed on.
        R2FacebookApi.getAllFriendsInGame(callback);
    }

    /**
     * for facebook api: <br/>
     * Has the current user logged in the facebook?<b>
     *
     * @return true:judge the current user has logged in the facebook<b>
     * false: the current user have not logged in the facebook
     */
    public boolean fbHasLoggedIn() {
        return R2FacebookApi.isLogin();
    }

    /**
     * for facebook api: <br/>
     * initialize the facebook api<b>
     *
     * @param context the current context
     */
    public void doFbInit(Context context) {
        R2FacebookApi.doFbInit(context);
    }

    /**
     * for facebook api: <br/>
     * do the facebook login ,after the operation, you can call the method
     * getAllFriendsInGame to get all the game friends of current user
     *
     * @param context the current context
     * @param fbLoginCallback callback
     */
    public void doFbLogin(Context context, FbICallback<FbUserInfo> fbLoginCallback) {
        R2FacebookApi.login(context, fbLoginCallback);
    }

    /**
     * for facebook api: <br/>
     * current user logout the facebook account
     */
    public void fbLogout() {
        R2FacebookApi.logout();
    }

    /**
     * for facebook api: <br/>
     * share pictures to facebook
     *
     * @param context
     * @param picture
     * @param callback
     */
    public void sharePhoto(Context context, final Bitmap picture, FbICallback<String> callback) {
        R2FacebookApi.sharePhoto(context, picture, callback);
    }

    public ResponseQueryIdsRelationshipData queryR2UidByThirdPartyUidSync(String thirdPartyType, String thirdPartyUid) {
        R2Logger.i("queryR2UidByThirdPartyUidSync() called in the thread = " + Thread.currentThread().getId());
        if (R2Checker.isStringNullOrEmpty(thirdPartyType)
                || R2Checker.isStringNullOrEmpty(thirdPartyUid)) {
            R2Logger.e("queryR2UidByThirdPartyUidSync() called with null arguments");
            return null;
        }

        // This uses mAppContext, not a caller context, so initApp must have run.
        R2IdsRelationshipQuery idsRelationshipQuery = new R2IdsRelationshipQuery(
                mAppContext, thirdPartyUid, thirdPartyType, null);
        return idsRelationshipQuery.executeSync();
    }

    public void startTppPaySA(final Context context,
                              final String serverId,
                              final String roleId,
                              final String roleName,
                              final String productId,
                              final String productName,
                              final String price,
                              final String currency,
                              final String extInfo,
                              final String customNotifyUrl,
                              R2Callback<String> callback) {
        TppApi.paySA(context, serverId, roleId, roleName, productId, productName, price, currency, extInfo, customNotifyUrl, callback);
    }

    public void trackCPEvent(Context context, final String eventName, final HashMap<String, String> properties, final String customIdentifier) {
        R2SdkTrackApi.getInstance().trackCPEvent(context, eventName, properties, customIdentifier);
    }

    public void trackFusionEvent(Context context, final TrackEvent event, final boolean immediately) {
        R2SdkTrackApi.getInstance().trackFusionEvent(context, event, immediately);
    }

}
