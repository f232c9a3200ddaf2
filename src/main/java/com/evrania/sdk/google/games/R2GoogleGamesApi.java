package com.evrania.sdk.google.games;

import android.app.Activity;

import com.evrania.sdk.common.utils.NickNameUtils;
import com.evrania.sdk.common.utils.R2Logger;
import com.evrania.sdk.google.games.callback.GoogleGamesCallback;
import com.evrania.sdk.google.games.entity.GoogleAccountInfo;
import com.evrania.sdk.google.games.entity.GoogleGamesError;
import com.evrania.sdk.google.games.entity.GoogleGamesUserInfo;

import signinstandin.SignInService;

/**
 * Google Play Games services and Google account sign-in. Callbacks arrive on the main thread.
 */
public class R2GoogleGamesApi {

    /**
     * Signs in to Play Games. A signed-in player is reused without asking; callers that want a
     * fresh choice log out first. The player's name is kept for getGoogleGamesName.
     */
    public static void login(final Activity activity, final GoogleGamesCallback<GoogleGamesUserInfo> callback) {
        SignInService.Account current = SignInService.current(SignInService.GOOGLE_GAMES);
        if (current != null) {
            callback.onSuccess(new GoogleGamesUserInfo(current.id));
            return;
        }
        SignInService.signIn(activity, SignInService.GOOGLE_GAMES, new SignInService.Listener() {
            @Override
            public void onSignedIn(SignInService.Account account) {
                NickNameUtils.updateGoogleGamesNickname(activity.getApplicationContext(), account.id, account.name);
                callback.onSuccess(new GoogleGamesUserInfo(account.id));
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onError(int code, String msg) {
                callback.onError(new GoogleGamesError(code, msg));
            }
        });
    }

    public static void logout(Activity activity) {
        SignInService.signOut(SignInService.GOOGLE_GAMES);
    }

    public static boolean hasLoggedIn(Activity activity) {
        return SignInService.current(SignInService.GOOGLE_GAMES) != null;
    }

    /** Signs in with a Google account; the account chooser is shown every time. */
    public static void loginWithGoogleAccount(Activity activity, final GoogleGamesCallback<GoogleAccountInfo> callback) {
        SignInService.signIn(activity, SignInService.GOOGLE_ACCOUNT, new SignInService.Listener() {
            @Override
            public void onSignedIn(SignInService.Account account) {
                callback.onSuccess(new GoogleAccountInfo(account.id));
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onError(int code, String msg) {
                callback.onError(new GoogleGamesError(code, msg));
            }
        });
    }

    public static void logoutGoogleAccount(Activity activity) {
        SignInService.signOut(SignInService.GOOGLE_ACCOUNT);
    }

    /** Shows the signed-in player's achievements; only logged when nobody is signed in. */
    public static void showAchievements(Activity activity) {
        if (!SignInService.showAchievements(activity, SignInService.GOOGLE_GAMES)) {
            R2Logger.e("showAchievements: not logged in to Google Play Games");
        }
    }

    /** @return false when nobody is signed in to Play Games */
    public static boolean unlockAchievement(Activity activity, String achievementId) {
        return SignInService.unlock(SignInService.GOOGLE_GAMES, achievementId);
    }

    /** @return false when nobody is signed in to Play Games or numSteps is below 1 */
    public static boolean incrementAchievement(Activity activity, String achievementId, int numSteps) {
        return SignInService.increment(SignInService.GOOGLE_GAMES, achievementId, numSteps);
    }
}
