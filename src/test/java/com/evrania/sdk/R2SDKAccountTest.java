package com.evrania.sdk;

import static com.evrania.sdk.ScreensTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evrania.sdk.callbacks.R2Callback;
import com.evrania.sdk.entity.R2Error;
import com.evrania.sdk.entity.response.ResponseBaseData;
import com.evrania.sdk.entity.response.ResponseBindThirdPartyUidData;
import com.evrania.sdk.entity.response.ResponseLoginData;
import com.evrania.sdk.entity.response.ResponseRoleListData;
import com.evrania.sdk.entity.response.ResponseUnbindThirdPartyUidData;
import com.evrania.sdk.entity.response.ResponseWebLoginData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import r2server.R2AccountEndpoints;
import r2server.R2StandInServer;

/** The account calls of the R2SDK facade against the stand-in server, and how failures reach the callback. */
@RunWith(RobolectricTestRunner.class)
public class R2SDKAccountTest {

    /** Keeps each result: the data on success, "cancel", or "code: desc". */
    public static class Recorder<T> implements R2Callback<T> {
        /**
         * One list holds every kind of outcome; next removes entries from the front.
         */
        private final List<Object> results = new ArrayList<>();

        @Override
        public void onSuccess(T result) {
            results.add(result);
        }

        @Override
        public void onCancel() {
            results.add("cancel");
        }

        @Override
        public void onError(R2Error error) {
            // An error is kept as its code, a colon and its description, for example "1011: no
            // account of this type is bound".
            results.add(error.getCode() + ": " + error.getDesc());
        }

        /** the next result, after running the main looper until it arrives */
        public Object next() throws InterruptedException {
            // remove(0) takes the oldest entry, so a Recorder reused for two calls yields their
            // results in call order.
            await(() -> !results.isEmpty());
            return results.remove(0);
        }
    }

    /** guest login through R2SDK; returns the r2 uid */
    public static String guestLogin(Activity activity) throws InterruptedException {
        Recorder<ResponseLoginData> login = new Recorder<>();
        R2SDK.loginWithNewThirdPartyUid(activity, "5", login);
        // The cast assumes success: an error arrives as a String, and the cast then throws
        // ClassCastException.
        return ((ResponseLoginData) login.next()).getR2Uid();
    }

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = ScreensTestSupport.startGame();
    }

    @After
    public void tearDown() {
        R2StandInServer.stop();
    }

    @Test
    public void logoutDeletesTheSavedToken() throws Exception {
        guestLogin(activity);
        assertTrue(R2SDK.isTokenExists(activity));
        R2SDK.logout(activity);
        assertFalse(R2SDK.isTokenExists(activity));
    }

    @Test
    public void unbindRemovesTheBoundThirdPartyUid() throws Exception {
        String uid = guestLogin(activity);
        Recorder<ResponseBindThirdPartyUidData> bind = new Recorder<>();
        // The bind is made directly with R2ThirdPartyUidBind, with type "3" and third-party id
        // gg-1, so that the unbind has something to remove.
        new R2ThirdPartyUidBind(activity, uid, "gg-1", "3", bind).executeAsync();
        assertEquals("gg-1", ((ResponseBindThirdPartyUidData) bind.next()).getInputTPUid());

        Recorder<ResponseUnbindThirdPartyUidData> unbind = new Recorder<>();
        R2SDK.unbindThirdPartyUid(activity, uid, "3", unbind);
        assertEquals("gg-1", ((ResponseUnbindThirdPartyUidData) unbind.next()).getOpenId());
        // The same Recorder is used again. With nothing bound any more, the second unbind yields
        // error 1011.
        R2SDK.unbindThirdPartyUid(activity, uid, "3", unbind);
        assertEquals("1011: no account of this type is bound", unbind.next());
    }

    @Test
    public void giftCodeIsConsumedOncePerRole() throws Exception {
        R2AccountEndpoints.addGiftCode("GIFT-1");
        Recorder<ResponseBaseData> gift = new Recorder<>();
        // R2SDKAPI's order: serverId, roleId, code, region (empty: the default gateway)
        R2SDK.consumeGiftCode(activity, "s1", "r1", "GIFT-1", "", gift);
        assertEquals("0", ((ResponseBaseData) gift.next()).getCode());
        // The same server, role and code again: the code has been used, giving 1013.
        R2SDK.consumeGiftCode(activity, "s1", "r1", "GIFT-1", "", gift);
        assertEquals("1013: gift code already used", gift.next());
    }

    @Test
    public void reportPlayerIsAccepted() throws Exception {
        Recorder<ResponseBaseData> report = new Recorder<>();
        R2SDK.reportPlayer(activity, "s1", "r1", "Hero", "2", "100002", "r9", "cheating", "0", report);
        assertEquals("1", ((ResponseBaseData) report.next()).getRespDataValueByKey("reportId"));
    }

    @Test
    public void webLoginTokenIsGivenForAKnownAccountOnly() throws Exception {
        String uid = guestLogin(activity);
        Recorder<ResponseWebLoginData> web = new Recorder<>();
        R2SDK.getWebLoginToken(activity, uid, web);
        // A known uid gets a 32-character token, while uid "1" is answered synchronously with code
        // 1004.
        assertEquals(32, ((ResponseWebLoginData) web.next()).getRespDataValueByKey("token").length());
        assertEquals("1004", R2SDK.getWebLoginTokenSync(activity, "1").getCode());
    }

    @Test
    public void debugModeIsKept() {
        R2SDK.setDebugMode(true);
        assertTrue(R2SDK.isDebugMode());
        R2SDK.setDebugMode(false);
        assertFalse(R2SDK.isDebugMode());
    }

    @Test
    public void failuresReachTheCallback() throws Exception {
        // With the server down, each call reports differently: the role list as a cancel, while
        // the gift code and token login give -404 with different messages.
        R2StandInServer.stop();
        Recorder<ResponseRoleListData> roles = new Recorder<>();
        R2SDK.getGameRoleList(activity, "1", roles);
        assertEquals("cancel", roles.next());
        Recorder<ResponseBaseData> gift = new Recorder<>();
        R2SDK.consumeGiftCode(activity, "s1", "r1", "GIFT-1", "", gift);
        assertEquals("-404: network errors,please try again", gift.next());
        Recorder<ResponseLoginData> login = new Recorder<>();
        R2SDK.loginWithToken(activity, login);
        assertEquals("-404: network problems", login.next());

        // no Looper on the calling thread: the error comes at once and nothing is sent
        Thread thread = new Thread(() -> R2SDK.getGameRoleList(activity, "1", roles));
        // join ensures the call has returned before next runs. The roles Recorder, drained above,
        // then holds only this error.
        thread.start();
        thread.join();
        // Only the -1001 code prefix is checked, not the message after it.
        assertTrue(roles.next().toString().startsWith("-1001: "));
    }
}
