/*
 * Robolectric tests drive the game's account calls on RTwoSdk against R2StandInServer, which runs
 * only for the length of each test, with XYUnityPlayerActivity built before every test. The shared
 * callBack turns each login outcome into one string in results. login() notes how many results
 * exist, starts a guest or token login and returns the first entry that arrives after that point,
 * so each call reads only its own outcome. Tests chain guest, token and role logins and check
 * saved files, the server's request counts and the stored role.
 */
package com.unity3d.player;

import static com.evrania.sdk.ScreensTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.TextUtils;

import com.evrania.sdk.R2SDK;
import com.evrania.sdk.callbacks.R2Callback;
import com.evrania.sdk.common.utils.AppFileHelper;
import com.evrania.sdk.common.utils.R2NewLoginTokenUtil;
import com.evrania.sdk.config.R2Constants;
import com.evrania.sdk.entity.R2Error;
import com.evrania.sdk.entity.R2GameRoleInfo;
import com.evrania.sdk.entity.response.ResponseRoleListData;
import com.evrania.sdk.r2api.R2SDKAPI;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import r2server.R2StandInServer;

/** The game's account calls on RTwoSdk, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class RTwoSdkAccountTest {

    /**
     * Outcomes from every login in one test, in arrival order; login() finds its own by index, so
     * entries must never be removed mid-test.
     */
    private final List<String> results = new ArrayList<>();
    private final R2LoginCallBack callBack = new R2LoginCallBack() {
        @Override
        public void OnLoginSuccess(String r2Uid, String timestamp, String sign) {
            // A success without a timestamp or sign is recorded as "no sign" instead of the uid,
            // so any assertion on a uid also proves a signature came back.
            results.add(TextUtils.isEmpty(timestamp) || TextUtils.isEmpty(sign) ? "no sign" : r2Uid);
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

    @Before
    public void setUp() throws Exception {
        R2StandInServer.start();
        // setup() runs the activity through create, start and resume, so that
        // UnityPlayer.currentActivity is set for the RTwoSdk calls.
        Robolectric.buildActivity(XYUnityPlayerActivity.class).setup();
    }

    @After
    public void tearDown() {
        R2StandInServer.stop();
    }

    /**
     * guest picks platform "5"; otherwise the saved token is used. Example: with 2 results already
     * present, n is 2, the wait ends when a third arrives, and results.get(2) is returned.
     */
    private String login(boolean guest) throws InterruptedException {
        int n = results.size();
        if (guest) {
            RTwoSdk.LoginWithNewThirdPartyUid("5", callBack);
        } else {
            RTwoSdk.LoginWithToken(callBack);
        }
        await(() -> results.size() > n);
        return results.get(n);
    }

    @Test
    public void initActivatesTheDeviceOnce() throws Exception {
        RTwoSdk.Init();
        // Waiting for the activation flag file to be non-empty makes sure the first activation has
        // finished before Init runs a second time.
        await(() -> !TextUtils.isEmpty(AppFileHelper.getContent(XYApplication.Instance, R2Constants.getActivationFlagSaveName())));
        RTwoSdk.Init();
        // Gives a second Init 300 ms to send any request, so a count of exactly 1 shows it did not
        // activate again.
        Thread.sleep(300);
        assertEquals(1, R2StandInServer.requestCount("device/activation"));
        // No Play ad id is obtained in this environment, so it stays empty.
        assertTrue(TextUtils.isEmpty(R2SDKAPI.getInstance().getGpAdId()));
    }

    @Test
    public void guestLoginCreatesTheTempIdThenReusesIt() throws Exception {
        assertFalse(RTwoSdk.IsTokenExists());
        String uid = login(true);
        String tempId = AppFileHelper.getContent(XYApplication.Instance, R2Constants.getUnEncryptedNewTempLoginIdSaveName());
        // The r2 uid is digits only.
        assertTrue(uid.matches("\\d+"));
        assertFalse(TextUtils.isEmpty(tempId));
        assertTrue(RTwoSdk.IsTokenExists());

        // A second guest login must return the same uid and leave the saved temp id unchanged.
        assertEquals(uid, login(true));
        assertEquals(tempId, AppFileHelper.getContent(XYApplication.Instance, R2Constants.getUnEncryptedNewTempLoginIdSaveName()));
    }

    @Test
    public void loginWithTokenFindsTheTokensAccountAndRefusesOthers() throws Exception {
        // Before any login there is no valid token, so the token login fails; after a guest login
        // it returns that guest's uid.
        assertEquals("fail: login token is invalid", login(false));
        String uid = login(true);
        assertEquals(uid, login(false));

        // Overwriting the saved token with text that is not a token makes the token login fail
        // again.
        R2NewLoginTokenUtil.saveOrUpdateLoginToken(XYApplication.Instance, "not-a-token");
        assertEquals("fail: login token is invalid", login(false));
    }

    @Test
    public void roleLoginStoresTheRoleThatRoleListReturns() throws Exception {
        String uid = login(true);
        // Kept by reference because the waits below compare identity: a new role object is stored
        // once the server answers.
        R2GameRoleInfo before = R2SDKAPI.getInstance().getR2GameRoleInfo();
        RTwoSdk.GameRoleAccountLogin(uid, "r1", "Hero", "7", "s1", true);
        await(() -> R2SDKAPI.getInstance().getR2GameRoleInfo() != before);
        R2GameRoleInfo created = R2SDKAPI.getInstance().getR2GameRoleInfo();
        assertEquals("r1", created.getRoleId());
        assertEquals("s1", created.getServerId());
        // The same role id is sent again with level "8" and false; the role list below still holds
        // one role, now at level 8, so this call updates the role instead of adding one.
        RTwoSdk.GameRoleAccountLogin(uid, "r1", "Hero", "8", "s1", false);
        await(() -> R2SDKAPI.getInstance().getR2GameRoleInfo() != created);

        final List<String> lists = new ArrayList<>();
        // Every outcome adds one entry (the role list JSON, "cancel" or the error code), so a wait
        // for size 1 ends on any of them.
        R2SDK.getGameRoleList(UnityPlayer.currentActivity, uid, new R2Callback<ResponseRoleListData>() {
            @Override
            public void onSuccess(ResponseRoleListData result) {
                lists.add(result.getRoleList());
            }

            @Override
            public void onCancel() {
                lists.add("cancel");
            }

            @Override
            public void onError(R2Error error) {
                lists.add(error.getCode());
            }
        });
        await(() -> lists.size() == 1);
        JSONArray roles = new JSONArray(lists.get(0));
        assertEquals(1, roles.length());
        assertEquals("Hero", roles.getJSONObject(0).getString("rolename"));
        assertEquals("8", roles.getJSONObject(0).getString("rolelevel"));
    }
}
