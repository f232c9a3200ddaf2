/*
 * Robolectric tests drive third-party login and LinkThirdAccount on RTwoSdk through the sign-in
 * dialog, which signIn answers as the player. Each test starts the game and logs out first, so no
 * provider account carries over. Both callbacks append to the same results list. play() notes its
 * size, runs the call, answers the dialog and returns the first new entry. The tests pair platform
 * codes with providers by the names they read back: "2" with Facebook, "3" with Google Games, "12"
 * with Line, and "8" with the Google account used for linking.
 */
package com.unity3d.player;

import static com.evrania.sdk.R2SDKThirdPartyTest.signIn;
import static com.evrania.sdk.ScreensTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.evrania.sdk.R2SDK;
import com.evrania.sdk.ScreensTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import r2server.R2StandInServer;

/** The game's third-party login and LinkThirdAccount on RTwoSdk, through the sign-in dialog. */
@RunWith(RobolectricTestRunner.class)
public class RTwoSdkThirdPartyTest {

    /**
     * Shared by the login and link callbacks; play() finds each call's outcome by its index.
     */
    private final List<String> results = new ArrayList<>();

    private final R2LoginCallBack login = new R2LoginCallBack() {
        @Override
        public void OnLoginSuccess(String r2Uid, String timestamp, String sign) {
            results.add(r2Uid);
        }

        @Override
        public void OnLoginCancel() {
            results.add("cancel");
        }

        @Override
        public void OnLoginFail(String errorMessage) {
            results.add("fail: " + errorMessage);
        }
    };

    private final IR2LinkThirdAccountCallBack link = new IR2LinkThirdAccountCallBack() {
        @Override
        public void OnSuccess() {
            results.add("linked");
        }

        @Override
        public void OnFail(String errorMessage) {
            results.add("fail: " + errorMessage);
        }
    };

    @Before
    public void setUp() throws Exception {
        ScreensTestSupport.startGame();
        // Starts every test signed out, so a provider player from an earlier test is not reused.
        R2SDK.logout(UnityPlayer.currentActivity);
    }

    /** Other tests find Play Games signed out (its player would be reused). */
    @After
    public void tearDown() {
        R2SDK.logout(UnityPlayer.currentActivity);
        R2StandInServer.stop();
    }

    /** Runs the call, answers the sign-in dialog as the player (null id: Cancel) and waits for the result. */
    private String play(Runnable call, String accountId, String name) throws InterruptedException {
        int n = results.size();
        call.run();
        signIn(accountId, name);
        await(() -> results.size() > n);
        return results.get(n);
    }

    private String login(String platform, String accountId, String name) throws InterruptedException {
        return play(() -> RTwoSdk.LoginWithNewThirdPartyUid(platform, login), accountId, name);
    }

    @Test
    public void eachProviderLogsIntoItsBoundAccountAndKeepsTheName() throws Exception {
        String fb = login("2", "fb-1", "Ann");
        String games = login("3", "gg-1", "Bea");
        String google = login("8", "ga-1", "Cid");
        String line = login("12", "ln-1", "Dee");
        // The four uids joined must be 24 characters, all digits; four 6-digit uids, for example,
        // give 24.
        assertTrue(fb + games + google + line, (fb + games + google + line).matches("\\d{24}"));
        // At this point results holds exactly the four logins, so four distinct entries mean each
        // provider account got its own r2 account.
        assertEquals(4, new java.util.HashSet<>(results).size());
        // Signing in again with the same Facebook id returns the uid bound on the first login.
        assertEquals(fb, login("2", "fb-1", "Ann"));

        assertEquals("Ann", R2SDK.getFacebookName(XYApplication.Instance, "fb-1"));
        assertEquals("Bea", R2SDK.getGoogleGamesName(XYApplication.Instance, "gg-1"));
        // Line's name is read without an account id, unlike the Facebook and Google Games names.
        assertEquals("Dee", R2SDK.getLineName(XYApplication.Instance));
    }

    @Test
    public void cancelAndEmptyIdEndTheLoginWithoutAnAccount() throws Exception {
        // A null id cancels the dialog and ends in OnLoginCancel; an empty id ends in OnLoginFail
        // with the message shown.
        assertEquals("cancel", login("2", null, ""));
        assertEquals("fail: no account id was given", login("12", "", "Eve"));
    }

    @Test
    public void linkThirdAccountBindsOrSaysWhyNot() throws Exception {
        String uid = login("2", "fb-link", "Fay");
        // After linking, a login with ga-link on platform "8" resolves to the Facebook account's
        // uid.
        assertEquals("linked", play(() -> RTwoSdk.LinkThirdAccount("8", uid, link), "ga-link", "Fay"));
        assertEquals(uid, login("8", "ga-link", "Fay"));

        String other = login("2", "fb-other", "Gus");
        assertNotEquals(uid, other);
        // The same Google id cannot be linked to a second r2 account.
        assertEquals("fail: this third party account is bound to another r2 account",
                play(() -> RTwoSdk.LinkThirdAccount("8", other, link), "ga-link", "Gus"));
        // Cancelling the dialog during a link ends in OnFail with "operation cancel", since the
        // link callback has no cancel method.
        assertEquals("fail: operation cancel", play(() -> RTwoSdk.LinkThirdAccount("12", other, link), null, ""));
    }
}
