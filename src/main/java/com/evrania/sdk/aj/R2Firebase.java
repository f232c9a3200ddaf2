/*
 * Forwards analytics events to Firebase Analytics by reflection, naming the class only as a
 * string, behind a lazily created singleton. logEvent fetches the FirebaseAnalytics object once
 * through its static getInstance(Context), caches it in a field, and invokes logEvent on it for
 * that call and every later one.
 */
package com.evrania.sdk.aj;

import android.content.Context;
import android.os.Bundle;

import com.evrania.sdk.common.utils.R2Logger;
import com.evrania.sdk.common.utils.R2ReflectHelper;

/**
 * Firebase 对外接口
 */
public class R2Firebase {

    private static final String FirebaseAnalytics = "com.google.firebase.analytics.FirebaseAnalytics";  // Firebase 类名

    /**
     * Typed Object because FirebaseAnalytics is not compiled against. It stays null until the
     * first logEvent call.
     */
    private Object FirebaseAnalyticsInstance = null;

    private static volatile R2Firebase instance = null;

    private R2Firebase() {
    }

    /**
     * 返回 R2Firebase 单例实例
     *
     * @return R2Firebase单例实例
     */
    public static R2Firebase getInstance() {
        if (instance == null) {
            synchronized (R2Firebase.class) {
                if (instance == null) {
                    instance = new R2Firebase();
                }
            }
        }
        return instance;
    }

    /**
     * Returns false when the class cannot be loaded, and logs the result either way.
     */
    public boolean isFirebaseAnalyticsUsed() {
        boolean isUsed;
        try {
            Class.forName(FirebaseAnalytics);
            isUsed = true;
            R2Logger.i("FirebaseAnalytics is used");
        } catch (Exception e) {
            isUsed = false;
            R2Logger.e("FirebaseAnalytics is NOT used");
        }
        return isUsed;
    }

    /**
     * Only the first non-null result is cached, so later calls ignore their context argument. If
     * the lookup yields null, the next call tries again.
     */
    private Object getFirebaseAnalyticsInstance(Context context) {
        if (FirebaseAnalyticsInstance == null) {
            FirebaseAnalyticsInstance = R2ReflectHelper.invokeStaticMethod(FirebaseAnalytics, "getInstance", new Class[] { Context.class }, new Object[] { context });
        }
        return FirebaseAnalyticsInstance;
    }

    public void logEvent(Context context, String eventName, Bundle params) {
        try {
            R2Logger.i("FirebaseAnalytics logEvent is calling");
            // Errors from fetching the instance and from invoking logEvent share this catch, so
            // either one only produces a log line.
            R2ReflectHelper.invokeMethod(FirebaseAnalytics, "logEvent", getFirebaseAnalyticsInstance(context), new Class[] { String.class, Bundle.class }, new Object[] { eventName, params });
            R2Logger.i("FirebaseAnalytics logEvent is called successfully");
        } catch (Exception e) {
            R2Logger.e("FirebaseAnalytics logEvent Exception => " + e.toString());
            e.printStackTrace();
        }
    }
}
