package com.evrania.sdk.invite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evrania.sdk.acct.AcctConstants;
import com.evrania.sdk.common.utils.R2Logger;
import com.evrania.sdk.common.utils.R2NewLoginTokenUtil;
import com.evrania.sdk.config.R2Constants;
import com.evrania.sdk.entity.R2ServerRequestEntity;
import com.evrania.sdk.entity.response.ResponseBaseData;
import com.evrania.sdk.invite.util.ClipboardUtil;
import com.evrania.sdk.invite.util.NetworkResponse;
import com.evrania.sdk.invite.util.NetworkUtil;
import com.evrania.sdk.r2api.callback.R2APICallback;

/**
 * Invitations: the inviter shares the invite link the server makes for his role; the invitee's
 * game reports the invite code found on the clipboard (copied by the link's page) with its role.
 * Both go to the SDK gateway (R2Constants.getURL) as action "enplatInvite", carrying the login
 * token.
 */
public class InviteApi {

    private static final String ACTION = "enplatInvite";

    /**
     * Asks the server for the role's invite link and hands it to the system share sheet. The
     * callback runs on the main thread: 200 once the share sheet is opened, -601 on a network
     * failure, otherwise the server's code (-1 if not numeric).
     */
    public static void share(final Context context, String serverId, String roleId, String roleName,
                             String icon, final R2APICallback<Void> callback) {
        final RequestData data = buildRequest(context, "share",
                new String[]{"serverId", serverId, "roleId", roleId, "roleName", roleName, "icon", icon});
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                NetworkResponse response = NetworkUtil.doRequest(data);
                R2Logger.d("InviteApi.share response: " + response);
                final ResponseBaseData result = response.isSuccess() ? new ResponseBaseData(response.getBody()) : null;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            callback.onCompleted(-601, "network error", null);
                        } else if ("0".equals(result.getCode())) {
                            openShareSheet(context, result.getRespDataValueByKey("shareText"));
                            callback.onCompleted(AcctConstants.RESPONSE_OK, "success", null);
                        } else {
                            callback.onCompleted(toIntCode(result.getCode()), result.getMsg(), null);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Reports the invite code on the clipboard for this role. Without a code there is nothing to
     * report; the result is only logged.
     */
    public static void reportInvitation(Context context, String serverId, String roleId, String roleName) {
        String inviteCode = ClipboardUtil.getClipContent(context).trim();
        if (TextUtils.isEmpty(inviteCode)) {
            R2Logger.i("InviteApi.reportInvitation: no invite code on the clipboard");
            return;
        }
        final RequestData data = buildRequest(context, "report", new String[]{"inviteCode", inviteCode,
                "serverId", serverId, "roleId", roleId, "roleName", roleName});
        new Thread(new Runnable() {
            @Override
            public void run() {
                R2Logger.d("InviteApi.reportInvitation response: " + NetworkUtil.doRequest(data));
            }
        }).start();
    }

    private static void openShareSheet(Context context, String text) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(send, null);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    private static int toIntCode(String code) {
        try {
            return Integer.parseInt(code);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * @param keyValues post fields as key, value, key, value ...
     */
    private static RequestData buildRequest(final Context context, String method, String[] keyValues) {
        R2ServerRequestEntity entity = new R2ServerRequestEntity(context, ACTION, method);
        for (int i = 0; i < keyValues.length; i += 2) {
            entity.addPostData(keyValues[i], keyValues[i + 1]);
        }
        entity.setToken(R2NewLoginTokenUtil.getLoginToken(context));
        final String params = entity.toRequestPostParameters();
        final String url = R2Constants.getURL(context);
        return new RequestData() {
            @Override
            public String getUrl() {
                return url;
            }

            @Override
            public String getParams() {
                return params;
            }

            @Override
            public Context getCtx() {
                return context;
            }
        };
    }
}
