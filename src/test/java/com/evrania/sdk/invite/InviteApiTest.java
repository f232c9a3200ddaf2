/*
 * Tests the invite round trip under Robolectric. R2SDK.share is called twice: first with no member
 * logged in, then after a member login. The second time, the text handed to the share chooser must
 * hold an invite link, and the test captures its code. A second member then logs in, the code is
 * placed on the clipboard, and reportInvitation must make the server count exactly one invitation
 * for that code. The codes list collects the results of every share call in this test, and
 * R2StandInServer is stopped after each test.
 */
package com.evrania.sdk.invite;

import static com.evrania.sdk.ScreensTestSupport.await;
import static com.evrania.sdk.ScreensTestSupport.startGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.evrania.sdk.R2SDK;
import com.evrania.sdk.acct.AcctConstants;
import com.evrania.sdk.callbacks.R2Callback;
import com.evrania.sdk.entity.R2Error;
import com.evrania.sdk.entity.response.ResponseLoginData;
import com.evrania.sdk.r2api.R2SDKAPI;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import r2server.R2AccountEndpoints;
import r2server.R2ScreenEndpoints;
import r2server.R2StandInServer;

/** R2SDK.share and reportInvitation against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class InviteApiTest {

    /**
     * Result codes from every share callback, in arrival order. share reads only the entry past
     * the size it saw before calling, so an earlier result never answers a later call.
     */
    private final List<Integer> codes = new ArrayList<>();

    @After
    public void tearDown() {
        R2StandInServer.stop();
    }

    /**
     * Calls share and blocks until its callback adds a code. For example, with two earlier calls,
     * n is 2 and codes.get(2) is this call's result.
     */
    private int share(Activity activity) throws InterruptedException {
        int n = codes.size();
        new R2SDK().share(activity, "s1", "role-a", "Alice", "icon.png", (code, msg, data) -> codes.add(code));
        await(() -> codes.size() > n);
        return codes.get(n);
    }

    /**
     * Registers the member account, then logs in with the same password through the in-game login.
     * onCancel and onError add nothing, so only a successful login lets the await condition become
     * true.
     */
    private void logIn(Activity activity, String email) throws InterruptedException {
        R2AccountEndpoints.addMemberAccount(email, "secret1");
        List<String> done = new ArrayList<>();
        R2SDKAPI.getInstance().loginWithAccountPasswordInGame(activity, email, "secret1", new R2Callback<ResponseLoginData>() {
            @Override
            public void onSuccess(ResponseLoginData result) {
                done.add("ok");
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(R2Error error) {
            }
        });
        await(() -> !done.isEmpty());
    }

    @Test
    public void sharedInviteCodeIsReportedByTheInvitee() throws Exception {
        Activity activity = startGame();
        // With no member logged in, share answers 1001 instead of the OK code.
        assertEquals(1001, share(activity));

        logIn(activity, "alice@example.com");
        assertEquals(AcctConstants.RESPONSE_OK, share(activity));
        // share starts a chooser. The shared text sits in the wrapped intent under EXTRA_INTENT,
        // not on the chooser intent itself.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // matches() requires the whole text to fit the pattern. Group 1 captures the code after
        // code=, which the invitee steps below reuse.
        Matcher link = Pattern.compile("Alice invites you to play: http://127.0.0.1:18080/invite\\?code=(\\w+)").matcher(text);
        assertTrue(text, link.matches());

        // the invitee's game finds the code on the clipboard, copied by the link's page
        logIn(activity, "bob@example.com");
        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("invite", link.group(1)));
        // reportInvitation takes no callback, so the test waits on the server's invitation count
        // for the captured code instead.
        R2SDK.reportInvitation(activity, "s1", "role-b", "Bob");
        await(() -> R2ScreenEndpoints.invitationCount(link.group(1)) == 1);
    }
}
