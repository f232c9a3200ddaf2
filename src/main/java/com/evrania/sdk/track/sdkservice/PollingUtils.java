/*
 * Schedules a Service to be started on a repeating elapsed-realtime alarm, and cancels that
 * schedule. Both methods build the PendingIntent the same way, from the class and the action, so
 * stop matches the alarm that start set only when it is given the same class and action.
 */
package com.evrania.sdk.track.sdkservice;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.evrania.sdk.common.utils.R2Logger;

/**
 * Starts a service again and again with a repeating alarm (Android raises intervals below 60 s to
 * 60 s), and stops it.
 */
public class PollingUtils {

    private static PendingIntent getPendingIntent(Context context, Class<?> cls, String action) {
        Intent intent = new Intent(context, cls);
        intent.setAction(action);
        // An equal PendingIntent (same class, action and request code 0) makes setRepeating
        // replace the earlier alarm rather than add a second one. FLAG_UPDATE_CURRENT updates that
        // intent in place.
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * @param seconds interval between two starts
     */
    public static void startPollingService(Context context, int seconds, Class<?> cls, String action) {
        R2Logger.d("startPollingService " + action + " every " + seconds + "s");
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The first start is due at once. Multiplying by 1000L keeps the interval in long, so a
        // large seconds value cannot overflow int; for example, 30 becomes 30000 ms.
        manager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), seconds * 1000L, getPendingIntent(context, cls, action));
    }

    public static void stopPollingService(Context context, Class<?> cls, String action) {
        R2Logger.d("stopPollingService " + action);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        manager.cancel(getPendingIntent(context, cls, action));
        context.stopService(new Intent(context, cls).setAction(action));
    }
}
