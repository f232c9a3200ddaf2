/*
 * Wraps SignInService's Facebook provider behind static calls. doFbInit stores the application id
 * in a shared static field; login, share and friend calls check that field first and, if it is
 * empty, report ERROR_NOT_INITIALIZED through the callback instead of going on, while isLogin and
 * logout go straight to SignInService. Results reach the caller only through FbICallback: success,
 * cancel, or an FbError that holds either a SignInService code or one of the two codes below.
 */
package com.evrania.sdk.facebook;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.evrania.sdk.common.utils.MetadataHelper;
import com.evrania.sdk.common.utils.NickNameUtils;
import com.evrania.sdk.common.utils.R2Logger;
import com.evrania.sdk.facebook.callbacks.FbICallback;
import com.evrania.sdk.facebook.entity.FbError;
import com.evrania.sdk.facebook.entity.FbFriendInGame;
import com.evrania.sdk.facebook.entity.FbUserInfo;

import java.util.ArrayList;
import java.util.List;

import signinstandin.SignInService;

/**
 * Facebook login, share and friends for the SDK. Every call but doFbInit needs the Facebook
 * application id that doFbInit reads from the manifest. Callbacks arrive on the main thread.
 */
public class R2FacebookApi {

    /**
     * SDK-side codes placed in FbError, next to the codes passed through from
     * SignInService.onError.
     */
    public static final int ERROR_NOT_INITIALIZED = -2;
    public static final int ERROR_NOT_LOGGED_IN = -3;

    /**
     * Volatile so that an id set on one thread is seen by calls on others.
     */
    private static volatile String sAppId;

    /** Reads the application id (meta-data com.facebook.sdk.ApplicationId); repeated calls keep it. */
    public static void doFbInit(Context context) {
        // The manifest is read only while no id is held, so an empty result lets a later call try
        // again.
        if (TextUtils.isEmpty(sAppId)) {
            sAppId = MetadataHelper.getFacebookApplicationId(context);
            R2Logger.i("Facebook app id = " + sAppId);
        }
    }

    public static boolean isLogin() {
        // Asks SignInService directly and does not need doFbInit.
        return SignInService.current(SignInService.FACEBOOK) != null;
    }

    public static void logout() {
        SignInService.signOut(SignInService.FACEBOOK);
    }

    /** Logs in; the user's name is kept for getFacebookName. */
    public static void login(final Context context, final FbICallback<FbUserInfo> callback) {
        if (notInitialized(callback)) {
            return;
        }
        SignInService.signIn(context, SignInService.FACEBOOK, new SignInService.Listener() {
            @Override
            public void onSignedIn(SignInService.Account account) {
                // The account id and name are stored before the game hears of success.
                NickNameUtils.updateFbNickname(context.getApplicationContext(), account.id, account.name);
                callback.onSuccess(new FbUserInfo(account.id));
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onError(int code, String msg) {
                callback.onError(new FbError(code, msg));
            }
        });
    }

    /** Shares the link as the logged-in user; success gives the post id. */
    public static void shareLinkContent(Activity activity, String url, FbICallback<String> callback) {
        // The activity is not used; only the text "link " plus the URL is shared.
        share("link " + url, callback);
    }

    public static void sharePhoto(Context context, Bitmap picture, FbICallback<String> callback) {
        // Only the bitmap's size reaches the share text, and picture must be non-null because it
        // is read before the init check.
        share("photo " + picture.getWidth() + "x" + picture.getHeight(), callback);
    }

    private static void share(String content, FbICallback<String> callback) {
        if (notInitialized(callback)) {
            return;
        }
        String postId = SignInService.share(SignInService.FACEBOOK, content);
        // A null post id is taken to mean no Facebook sign-in.
        if (postId == null) {
            callback.onError(new FbError(ERROR_NOT_LOGGED_IN, "not logged in to Facebook"));
        } else {
            callback.onSuccess(postId);
        }
    }

    /** The logged-in user's friends who have played this game. */
    public static void getAllFriendsInGame(FbICallback<List<FbFriendInGame>> callback) {
        if (notInitialized(callback)) {
            return;
        }
        List<SignInService.Account> friends = SignInService.friendsInGame(SignInService.FACEBOOK);
        // Null means no sign-in; an empty list still succeeds with an empty result.
        if (friends == null) {
            callback.onError(new FbError(ERROR_NOT_LOGGED_IN, "not logged in to Facebook"));
            return;
        }
        List<FbFriendInGame> result = new ArrayList<>();
        for (SignInService.Account friend : friends) {
            result.add(new FbFriendInGame(friend.id, friend.name));
        }
        callback.onSuccess(result);
    }

    private static boolean notInitialized(FbICallback<?> callback) {
        // Reports the error itself, so callers only need to return when this is true.
        if (TextUtils.isEmpty(sAppId)) {
            callback.onError(new FbError(ERROR_NOT_INITIALIZED, "Facebook SDK is not initialized"));
            return true;
        }
        return false;
    }
}
