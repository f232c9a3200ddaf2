/*
 * Robolectric tests of R2SDK's third-party account calls and of the Facebook, Play Games and Line
 * services, each answered through a sign-in dialog. signIn fills the dialog's account_id and name
 * fields and presses the positive or negative button. result runs a call, answers its dialog
 * unless accountId is empty, and waits for the next entry in results. api and fb turn R2API and
 * Facebook callbacks into strings, and every service is signed out before and after each test.
 */
package com.evrania.sdk;

import static com.evrania.sdk.ScreensTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.evrania.sdk.entity.response.ResponseLoginData;
import com.evrania.sdk.facebook.R2FacebookApi;
import com.evrania.sdk.facebook.callbacks.FbICallback;
import com.evrania.sdk.facebook.entity.FbError;
import com.evrania.sdk.facebook.entity.FbFriendInGame;
import com.evrania.sdk.google.games.R2GoogleGamesApi;
import com.evrania.sdk.google.games.callback.GoogleGamesCallback;
import com.evrania.sdk.google.games.entity.GoogleGamesError;
import com.evrania.sdk.google.games.entity.GoogleGamesUserInfo;
import com.evrania.sdk.line.R2LineApi;
import com.evrania.sdk.r2api.callback.R2APICallback;
import com.evrania.sdk.widget.LoginChoiceDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import r2server.R2StandInServer;
import signinstandin.SignInService;

/** Third-party bind / switch and the Facebook and Play Games services, through R2SDK. */
@RunWith(RobolectricTestRunner.class)
public class R2SDKThirdPartyTest {

    /**
     * Each callback adds one string. result reads the entry at the size it saw before the call, so
     * entries from earlier calls are not mistaken for the new one.
     */
    private final List<String> results = new ArrayList<>();
    private Activity act;

    /** Answers the sign-in dialog as the player would; a null id presses Cancel. */
    public static void signIn(String accountId, String name) {
        // Running the looper first lets the call show its dialog before it is looked up.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue("no sign-in dialog", dialog.isShowing());
        View form = dialog.getWindow().getDecorView();
        ((EditText) form.findViewWithTag("account_id")).setText(accountId);
        ((EditText) form.findViewWithTag("name")).setText(name);
        // A null id cancels; any other id, even a blank one, presses the positive button.
        dialog.getButton(accountId == null ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Before
    public void setUp() throws Exception {
        act = ScreensTestSupport.startGame();
        // Starting signed out makes each test's first Play Games call show a sign-in dialog
        // instead of reusing a player.
        signOutAll();
    }

    /** Other tests find every service signed out (a Play Games player would be reused). */
    @After
    public void tearDown() {
        signOutAll();
        R2StandInServer.stop();
    }

    private void signOutAll() {
        R2FacebookApi.logout();
        R2GoogleGamesApi.logout(act);
        R2GoogleGamesApi.logoutGoogleAccount(act);
        R2LineApi.logout(act);
    }

    /** Runs the call, answers its sign-in dialog (none when accountId is "") and waits for one result. */
    private String result(Runnable call, String accountId) throws InterruptedException {
        // The index that the entry added by this call will have; earlier entries stay in the list.
        int n = results.size();
        call.run();
        // null is not equal to "", so a null id still goes to the dialog and presses Cancel.
        if (!"".equals(accountId)) {
            signIn(accountId, "name of " + accountId);
        }
        await(() -> results.size() > n);
        return results.get(n);
    }

    private <T> R2APICallback<T> api() {
        // A login result shows the r2 uid after the code, for example "200 12345"; any other data
        // shows the message, for example "200 success".
        return (code, msg, data) -> results.add(code + " "
                + (data instanceof ResponseLoginData ? ((ResponseLoginData) data).getR2Uid() : msg));
    }

    private <T> FbICallback<T> fb() {
        return new FbICallback<T>() {
            @Override
            public void onSuccess(T result) {
                results.add(String.valueOf(result));
            }

            @Override
            public void onError(FbError error) {
                results.add("error " + error.getCode());
            }

            @Override
            public void onCancel() {
                results.add("cancel");
            }
        };
    }

    @Test
    public void bindEachProviderThenSwitchByItAndRefuseAnUnboundOne() throws Exception {
        // The switch with the true flag creates an account for type "2". The uid is the text after
        // "200 ", that is, from index 4.
        String created = result(() -> R2SDK.switchByNewThirdPartyUid(act, true, "2", api()), "fb-s");
        assertTrue(created, created.matches("200 \\d+"));
        String uid = created.substring(4);
        // Binds types "3", "8" and "12" to that uid, each with its own id, for example id-s-8.
        for (String type : new String[]{"3", "8", "12"}) {
            assertEquals("200 success", result(() -> R2SDK.bindWithNewThirdPartyUid(act, uid, type, api()), "id-s-" + type));
        }
        // Switching with the ids just bound gives back the created uid for each type.
        assertEquals(created, result(() -> R2SDK.switchByNewThirdPartyUid(act, "2", api()), "fb-s"));
        // the Play Games player signed in by the bind is reused without a dialog
        assertEquals(created, result(() -> R2SDK.switchByNewThirdPartyUid(act, "3", api()), ""));
        assertEquals(created, result(() -> R2SDK.switchByNewThirdPartyUid(act, "8", api()), "id-s-8"));
        // The false flag still finds the bound account.
        assertEquals(created, result(() -> R2SDK.switchByNewThirdPartyUid(act, false, "12", api()), "id-s-12"));

        // An id bound to no r2 account fails with 1008.
        assertEquals("1008 no r2 account is bound to this account",
                result(() -> R2SDK.switchByNewThirdPartyUid(act, "8", api()), "ga-unbound"));
        // The refused switch leaves no GOOGLE_ACCOUNT signed in.
        assertNull(SignInService.current(SignInService.GOOGLE_ACCOUNT));
    }

    @Test
    public void bindAndSwitchGoogleGamesBindsOrOffersTheBoundAccount() throws Exception {
        // Two accounts, a and b, are made by type "2" switches with different ids.
        String a = result(() -> R2SDK.switchByNewThirdPartyUid(act, true, "2", api()), "fb-bs-a").substring(4);
        String b = result(() -> R2SDK.switchByNewThirdPartyUid(act, true, "2", api()), "fb-bs-b").substring(4);
        // Called with b, the unused Play Games id gg-bs is bound, and the callback gets code 1
        // with no account data.
        assertEquals("1 null", result(() -> R2SDK.bindAndSwitchGoogleGames(act, b, (code, msg, info, data) ->
                results.add(code + " " + (data == null ? null : data.getR2Uid()))), "gg-bs"));

        int n = results.size();
        // Called with a, where gg-bs is now bound to b, a LoginChoiceDialog appears. Confirming it
        // gives code 3 with the Play Games user id and b's uid.
        R2SDK.bindAndSwitchGoogleGames(act, a, (code, msg, info, data) ->
                results.add(code + " " + info.getUserId() + " " + data.getR2Uid()));
        signIn("gg-bs", "Player");
        // The choice dialog is awaited rather than read at once, because it appears only after
        // more main-looper work.
        await(() -> ShadowDialog.getLatestDialog() instanceof LoginChoiceDialog);
        ScreensTestSupport.click(ShadowDialog.getLatestDialog(), "r2_login_dialog_confirm_btn");
        await(() -> results.size() > n);
        assertEquals("3 gg-bs " + b, results.get(n));
    }

    @Test
    public void googleGamesServicesSignInAndKeepAchievements() throws Exception {
        GoogleGamesCallback<GoogleGamesUserInfo> cb = new GoogleGamesCallback<GoogleGamesUserInfo>() {
            @Override
            public void onSuccess(GoogleGamesUserInfo result) {
                results.add(result.getUserId());
            }

            @Override
            public void onError(GoogleGamesError error) {
                results.add("error " + error.getCode());
            }

            @Override
            public void onCancel() {
                results.add("cancel");
            }
        };
        // Before any sign-in, unlocking an achievement returns false.
        assertFalse(R2SDK.unlockAchievement(act, "ach_1"));
        // a blank account id
        assertEquals("error " + SignInService.ERROR_NO_ACCOUNT_ID, result(() -> R2SDK.googlGamesServicesLogin(act, cb), " "));
        // A second login with a real id succeeds, and its user id is recorded.
        assertEquals("gg-1", result(() -> R2SDK.googlGamesServicesLogin(act, cb), "gg-1"));
        assertTrue(R2SDK.googlGamesServicesHasLoggedIn(act));
        assertTrue(R2SDK.unlockAchievement(act, "ach_1"));
        // Increments add up: 2 steps and then 3 steps show as 5 in the list.
        assertTrue(R2SDK.incrementAchievement(act, "ach_2", 2));
        assertTrue(R2SDK.incrementAchievement(act, "ach_2", 3));
        R2SDK.showAchievements(act);
        // showAchievements lists one row per achievement in an alert dialog, either unlocked or
        // with its step count.
        ListAdapter rows = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
        assertEquals("ach_1: unlocked", rows.getItem(0));
        assertEquals("ach_2: 5 steps", rows.getItem(1));

        R2SDK.googlGamesServicesLogout(act);
        assertFalse(R2SDK.googlGamesServicesHasLoggedIn(act));
        // After logout, achievement calls return false again.
        assertFalse(R2SDK.incrementAchievement(act, "ach_2", 1));
    }

    @Test
    public void facebookLoginShareAndFriendsInGame() throws Exception {
        R2SDK.doFbInit(act);
        // A null account id presses Cancel, so the login reports cancel and leaves no session.
        assertEquals("cancel", result(() -> R2SDK.doFbLogin(act, fb()), null));
        assertFalse(R2SDK.fbHasLoggedIn());
        result(() -> R2SDK.doFbLogin(act, fb()), "fb-f1");
        R2SDK.fbLogout();
        // Login also works when given the application context instead of the activity.
        result(() -> R2SDK.doFbLogin(act.getApplicationContext(), fb()), "fb-f2");
        assertTrue(R2SDK.fbHasLoggedIn());

        List<List<FbFriendInGame>> friends = new ArrayList<>();
        // The friends callback must have run by the time the call returns, since friends.get(0) is
        // read without waiting.
        R2SDK.getAllFriendsInGame(act, new FbICallback<List<FbFriendInGame>>() {
            @Override
            public void onSuccess(List<FbFriendInGame> result) {
                friends.add(result);
            }

            @Override
            public void onError(FbError error) {
            }

            @Override
            public void onCancel() {
            }
        });
        List<String> names = new ArrayList<>();
        for (FbFriendInGame friend : friends.get(0)) {
            names.add(friend.getUserId() + "/" + friend.getName());
        }
        // fb-f1, who logged in earlier, is listed as a friend in game; fb-f2, the current user, is
        // not.
        assertTrue(names.toString(), names.contains("fb-f1/name of fb-f1") && !names.contains("fb-f2/name of fb-f2"));

        // Shares show no dialog. Their results read fb-f2_1 and then fb-f2_2: the user id and a
        // running count.
        assertEquals("fb-f2_1", result(() -> R2SDK.shareLinkContent(act, "https://game.example/invite?c=7", fb()), ""));
        assertEquals("fb-f2_2", result(() -> R2SDK.sharePhoto(act, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), fb()), ""));
        R2SDK.fbLogout();
        assertFalse(R2SDK.fbHasLoggedIn());
        // Sharing after logout fails with ERROR_NOT_LOGGED_IN.
        assertEquals("error " + R2FacebookApi.ERROR_NOT_LOGGED_IN,
                result(() -> R2SDK.shareLinkContent(act, "https://game.example/invite?c=7", fb()), ""));
    }

    @Test
    public void logoutAlsoSignsOutOfTheProviders() throws Exception {
        result(() -> R2SDK.doFbLogin(act, fb()), "fb-out");
        result(() -> R2SDK.switchByNewThirdPartyUid(act, true, "3", api()), "gg-out");
        result(() -> R2SDK.switchByNewThirdPartyUid(act, true, "12", api()), "ln-out");
        // A single R2SDK logout signs out of Facebook, Play Games and Line.
        R2SDK.logout(act);
        assertFalse(R2SDK.fbHasLoggedIn());
        assertFalse(R2SDK.googlGamesServicesHasLoggedIn(act));
        assertNull(SignInService.current(SignInService.LINE));
    }
}
