/*
 * Tests R2SDKAPI's email login in three forms (in-game callback, plain callback and synchronous),
 * plus the lookup of an r2 uid from a third-party uid. R2StandInServer is started before and
 * stopped after each test. Malformed input must be rejected before any request is sent. A wrong
 * password must leave no saved token, and the in-game login is the form shown to save one.
 * Recorder from R2SDKAccountTest collects the callback outcomes, and next() hands them back one at
 * a time, with an error as "code: message".
 */
package com.evrania.sdk.r2api;

import static com.evrania.sdk.R2SDKAccountTest.Recorder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evrania.sdk.R2SDK;
import com.evrania.sdk.R2SDKAccountTest;
import com.evrania.sdk.common.utils.AppFileHelper;
import com.evrania.sdk.config.R2Constants;
import com.evrania.sdk.entity.response.ResponseLoginData;
import com.unity3d.player.XYUnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import r2server.R2AccountEndpoints;
import r2server.R2StandInServer;

/** R2SDKAPI's email/password logins and the r2 uid lookup, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class R2SDKAPILoginTest {

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        R2StandInServer.start();
        // initApp receives the Application of the same activity that every call below uses.
        activity = Robolectric.buildActivity(XYUnityPlayerActivity.class).setup().get();
        R2SDK.initApp(activity.getApplication());
    }

    @After
    public void tearDown() {
        R2StandInServer.stop();
    }

    @Test
    public void emailLoginChecksTheFormatFirstAndInGameSavesTheToken() throws Exception {
        String uid = R2AccountEndpoints.addMemberAccount("ann@example.com", "secret1");
        R2SDKAPI api = R2SDKAPI.getInstance();
        Recorder<ResponseLoginData> login = new Recorder<>();
        api.loginWithAccountPasswordInGame(activity, "ann@", "secret1", login);
        assertEquals("301: Email address format is not correct", login.next());
        api.loginWithAccountPasswordInGame(activity, "ann@example.com", "short", login);
        assertEquals("303: Password format is not correct", login.next());
        // Neither malformed call reached user/login, so both were rejected by the local format
        // checks.
        assertEquals(0, R2StandInServer.requestCount("user/login"));

        // The plain login with a wrong password surfaces the server's 1003 error and saves no
        // token.
        api.loginWithAccountPassword(activity, "ann@example.com", "secret2", login);
        assertEquals("1003: wrong password", login.next());
        assertFalse(R2SDK.isTokenExists(activity));
        api.loginWithAccountPasswordInGame(activity, "ann@example.com", "secret1", login);
        assertEquals(uid, ((ResponseLoginData) login.next()).getR2Uid());
        assertTrue(R2SDK.isTokenExists(activity));
        // The synchronous form returns the login data directly instead of through a callback.
        assertEquals(uid, api.loginWithAccountPasswordSync(activity, "ann@example.com", "secret1").getR2Uid());
    }

    @Test
    public void queryFindsTheR2UidOfAThirdPartyUid() throws Exception {
        String uid = R2SDKAccountTest.guestLogin(activity);
        // guestLogin leaves its temporary login id in an unencrypted file. That id is the
        // third-party uid queried, with "5" as the first argument.
        String tempId = AppFileHelper.getContent(activity, R2Constants.getUnEncryptedNewTempLoginIdSaveName());
        assertEquals(uid, R2SDKAPI.getInstance().queryR2UidByThirdPartyUidSync("5", tempId).getR2Uid());
    }
}
