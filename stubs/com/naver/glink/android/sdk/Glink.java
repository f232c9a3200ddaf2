/*
 * Stand-in for Naver Cafe PLUG (com.naver.glink.android.sdk.Glink, reached by name from
 * R2CafePlug): keeps the cafe settings and the game user id it is given; startHome shows a plain
 * cafe home screen over the given activity.
 */
package com.naver.glink.android.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

public class Glink {
    public static String clientId;
    public static String clientSecret;
    public static int cafeId;
    public static String gameUserId;

    public static void init(Context context, String myClientId, String myClientSecret, int myCafeId) {
        clientId = myClientId;
        clientSecret = myClientSecret;
        cafeId = myCafeId;
    }

    public static void startHome(Context context) {
        if (clientId == null || !(context instanceof Activity)) {
            Log.e("Glink", "startHome needs init and an activity");
            return;
        }
        new AlertDialog.Builder(context).setTitle("Cafe " + cafeId)
                .setMessage("Cafe home (client " + clientId + ")\nGame user: " + gameUserId)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    public static void syncGameUserId(Context context, String id) {
        gameUserId = id;
    }
}
