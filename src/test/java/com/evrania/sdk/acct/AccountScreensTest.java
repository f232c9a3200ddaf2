package com.evrania.sdk.acct;

import static com.evrania.sdk.ScreensTestSupport.await;
import static com.evrania.sdk.ScreensTestSupport.click;
import static com.evrania.sdk.ScreensTestSupport.signIn;
import static com.evrania.sdk.ScreensTestSupport.startGame;
import static com.evrania.sdk.ScreensTestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evrania.sdk.R2SDK;
import com.evrania.sdk.callbacks.R2Callback;
import com.evrania.sdk.common.utils.SharedPreferenceUtil;
import com.evrania.sdk.entity.R2Error;
import com.evrania.sdk.entity.response.ResponseLoginData;
import com.evrania.sdk.r2api.callback.R2APICallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import r2server.R2AccountEndpoints;
import r2server.R2StandInServer;

/** R2SDK.loginWithUI and launchAccountManagementUI, clicked through as a player would. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    private Activity activity;
    /**
     * Shared by loginCb and acctCb. A login result holds the code and the data, while an account
     * result holds only the code, so tests read the code at [0] and login data at [1].
     */
    private final List<Object[]> results = new ArrayList<>();
    private final R2APICallback<ResponseLoginData> loginCb = (code, msg, data) -> results.add(new Object[]{code, data});
    private final AcctCallback acctCb = (code, msg) -> results.add(new Object[]{code});

    @Before
    public void setUp() throws Exception {
        activity = startGame();
    }

    @After
    public void tearDown() {
        R2StandInServer.stop();
    }

    /**
     * Index of the next unread entry in results. The list is never cleared, so this counter lets a
     * test take results one at a time.
     */
    private int taken = 0;

    /** the next result, waiting for it if it has not come yet */
    private Object[] awaitResult() throws InterruptedException {
        // Idles the main looper through await, for up to 30 s, until a result beyond those already
        // taken exists. It then returns that result and advances taken.
        await(() -> results.size() > taken);
        return results.get(taken++);
    }

    private Dialog openLogin() {
        R2SDK.loginWithUI(activity, loginCb);
        // On a first open this is the terms dialog; once the terms have been read, it is the login
        // dialog.
        return ShadowDialog.getLatestDialog();
    }

    /**
     * click asserts that the button handled the click and idles the main looper once. That is
     * enough for the format-error toasts to show, but a server answer still needs await.
     */
    private void logIn(Dialog login, String email, String password) {
        ((EditText) view(login, "rt_acct_login_email_et")).setText(email);
        ((EditText) view(login, "rt_acct_login_password_et")).setText(password);
        click(login, "rt_acct_login_bt");
    }

    @Test
    public void termsOnceThenEmailLoginWithFormatErrorsAndCancel() throws Exception {
        String muid = R2AccountEndpoints.addMemberAccount("player@example.com", "secret1");
        Dialog terms = openLogin();
        assertTrue(terms instanceof AcctUserTermsDialog);
        assertEquals("http://127.0.0.1:18080/terms",
                shadowOf((WebView) view(terms, "rt_acct_user_terms_wv")).getLastLoadedUrl());
        click(terms, "rt_acct_user_terms_agree_bt");

        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login instanceof AccountLoginDialog);
        // A malformed email and a 3-character password are refused with toasts before any request.
        // A wrong password reaches the server, and its message is toasted while the dialog stays
        // open and no callback result is added.
        logIn(login, "player@", "secret1");
        assertEquals("Please enter a valid email address.", ShadowToast.getTextOfLatestToast());
        logIn(login, "player@example.com", "123");
        assertEquals("The password must be 6 to 20 characters with no spaces.", ShadowToast.getTextOfLatestToast());
        logIn(login, "player@example.com", "wrong-pw");
        await(() -> "wrong password".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(login.isShowing());
        assertTrue(results.isEmpty());

        // With the right password the result is RESPONSE_OK carrying the registered muid, and the
        // dialog closes.
        logIn(login, "player@example.com", "secret1");
        Object[] result = awaitResult();
        assertEquals(AcctConstants.RESPONSE_OK, result[0]);
        assertEquals(muid, ((ResponseLoginData) result[1]).getR2Uid());
        assertFalse(login.isShowing());

        // the terms are not shown again; closing the login screen cancels
        Dialog second = openLogin();
        // The earlier agreement is remembered, so this open goes straight to the login dialog, and
        // closing it reports OP_CANCELLED.
        assertTrue(second instanceof AccountLoginDialog);
        click(second, "rt_acct_close_icon_container");
        assertEquals(AcctConstants.OP_CANCELLED, awaitResult()[0]);
    }

    @Test
    public void guestAndThirdPartyButtonsLogIn() throws Exception {
        // Marks the terms as read so openLogin returns the login dialog directly.
        SharedPreferenceUtil.putAlreadyReadUserTerms(activity);
        // Type 5 logs in as a pure guest without any sign-in prompt.
        click(openLogin(), "rt_acct_login_type_5");
        Object[] guest = awaitResult();
        assertEquals(AcctConstants.RESPONSE_OK, guest[0]);
        assertTrue(((ResponseLoginData) guest[1]).isPureGuestAccount());

        Dialog login = openLogin();
        click(login, "rt_acct_login_type_2");
        signIn("fb-7");
        Object[] facebook = awaitResult();
        assertEquals(AcctConstants.RESPONSE_OK, facebook[0]);
        assertEquals("fb-7", ((ResponseLoginData) facebook[1]).getFBUid());
        assertFalse(login.isShowing());
    }

    @Test
    public void passwordEyeShowsAndHidesThePassword() {
        SharedPreferenceUtil.putAlreadyReadUserTerms(activity);
        EditText password = (EditText) view(openLogin(), "rt_acct_login_password_et");
        // Gives the field a size of 600 by 100 pixels so tapEye can touch near its right edge,
        // where the eye toggle reacts.
        password.layout(0, 0, 600, 100);
        // Hidden means plain text with the password variation; each tap switches between that and
        // plain text.
        int hidden = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        assertEquals(hidden, password.getInputType());
        tapEye(password);
        assertEquals(InputType.TYPE_CLASS_TEXT, password.getInputType());
        tapEye(password);
        assertEquals(hidden, password.getInputType());
    }

    private static void tapEye(EditText field) {
        // x is one pixel inside the right padding, for example 600 minus paddingRight minus 1, and
        // y = 50 is the middle of the 100-pixel height. Only an ACTION_UP event is sent.
        float x = field.getWidth() - field.getPaddingRight() - 1;
        long now = SystemClock.uptimeMillis();
        field.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 50, 0));
    }

    @Test
    public void accountManagementBindsSwitchesAndLogsOut() throws Exception {
        // Creates a guest account with type "5". Only onSuccess records anything, so a cancel or
        // an error would leave awaitResult to time out.
        R2SDK.loginWithNewThirdPartyUid(activity, "5", new R2Callback<ResponseLoginData>() {
            @Override
            public void onSuccess(ResponseLoginData data) {
                results.add(new Object[]{data.getR2Uid()});
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(R2Error error) {
            }
        });
        String guestUid = (String) awaitResult()[0];

        R2SDK.launchAccountManagementUI(activity, acctCb);
        Dialog manage = ShadowDialog.getLatestDialog();
        // A guest account is labelled with its uid followed by "(guest)".
        assertEquals("Account " + guestUid + " (guest)", ((TextView) view(manage, "rt_acct_manage_account_tv")).getText().toString());
        // Binding Facebook (bind_2) with a new id reports BOUND_SUCCESS. On reopening, that button
        // is disabled and labelled as bound.
        click(manage, "rt_acct_manage_bind_2");
        signIn("fb-9");
        assertEquals(AcctConstants.BOUND_SUCCESS, awaitResult()[0]);

        R2SDK.launchAccountManagementUI(activity, acctCb);
        manage = ShadowDialog.getLatestDialog();
        Button fbBind = (Button) view(manage, "rt_acct_manage_bind_2");
        assertFalse(fbBind.isEnabled());
        assertEquals("Facebook (bound)", fbBind.getText().toString());
        // Switching through switch_8 to an id no account has reports SWITCH_TO_NEW_ACCOUNT.
        // Switching through switch_2 with fb-9, which was bound to the guest, then reports
        // SWITCH_TO_OLD_ACCOUNT, and the screen shows the guest uid again.
        click(manage, "rt_acct_manage_switch_8");
        signIn("google-1");
        assertEquals(AcctConstants.SWITCH_TO_NEW_ACCOUNT, awaitResult()[0]);

        R2SDK.launchAccountManagementUI(activity, acctCb);
        manage = ShadowDialog.getLatestDialog();
        click(manage, "rt_acct_manage_switch_2");
        signIn("fb-9");
        assertEquals(AcctConstants.SWITCH_TO_OLD_ACCOUNT, awaitResult()[0]);

        R2SDK.launchAccountManagementUI(activity, acctCb);
        manage = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) view(manage, "rt_acct_manage_account_tv")).getText().toString().contains(guestUid));
        // Logout reports OP_LOG_OUT and leaves no stored token.
        click(manage, "rt_acct_manage_logout_bt");
        assertEquals(AcctConstants.OP_LOG_OUT, awaitResult()[0]);
        assertFalse(R2SDK.isTokenExists(activity));

        // after the logout the screen shows no account until the next login
        R2SDK.launchAccountManagementUI(activity, acctCb);
        manage = ShadowDialog.getLatestDialog();
        assertEquals("Not logged in", ((TextView) view(manage, "rt_acct_manage_account_tv")).getText().toString());
        // With no account, bind and logout are disabled but switch stays enabled, and closing the
        // screen reports OP_CANCELLED.
        assertFalse(view(manage, "rt_acct_manage_bind_8").isEnabled());
        assertFalse(view(manage, "rt_acct_manage_logout_bt").isEnabled());
        assertTrue(view(manage, "rt_acct_manage_switch_8").isEnabled());
        click(manage, "rt_acct_close_icon_container");
        assertEquals(AcctConstants.OP_CANCELLED, awaitResult()[0]);
    }
}
