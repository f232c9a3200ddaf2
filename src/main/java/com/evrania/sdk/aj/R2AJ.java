/*
 * Wraps the Adjust attribution SDK with no compile-time dependency on it, since each Adjust class
 * is named only by string and reached through Class.forName, reflected constructors or
 * R2ReflectHelper. A lazily created singleton offers several operations. init builds an
 * AdjustConfig and passes it to Adjust.onCreate. trackInAppPurchase builds an AdjustEvent and
 * hands it to trackEvent. getAdid checks isAdjustUsed before reading the ad id, and onReceive
 * forwards referrer broadcasts. Failures are caught and logged rather than thrown.
 */
package com.evrania.sdk.aj;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.evrania.sdk.common.utils.R2ReflectHelper;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Iterator;

/**
 * AdJust对外接口
 */
public class R2AJ {

    private final static String R2AJ_TAG = "r2_aj"; // Log的TAG

    /**
     * Resolved at runtime only. If a class or member named here is absent, the lookup throws and
     * the calling method catches and logs it.
     */
    private static final String Adjust            = "com.adjust.sdk.Adjust";
    private static final String AdjustConfig      = "com.adjust.sdk.AdjustConfig";
    private static final String AdjustEvent       = "com.adjust.sdk.AdjustEvent";
    private static final String LogLevel          = "com.adjust.sdk.LogLevel";
    private static final String AdjustReferrerReceiver     = "com.adjust.sdk.AdjustReferrerReceiver";

    /**
     * Volatile so the double-checked lock in getInstance hands other threads a fully constructed
     * object.
     */
    private static volatile R2AJ instance = null;

    private R2AJ() {
    }

    /**
     * 返回 R2AJ 单例实例
     *
     * @return AdJust单例实例
     */
    public static R2AJ getInstance() {
        if (instance == null) {
            synchronized (R2AJ.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // creating an instance.
                if (instance == null) {
                    instance = new R2AJ();
                }
            }
        }
        return instance;
    }

    /**
     * A ClassNotFoundException from the lookup lands in the catch and yields false. Being static,
     * it works without getInstance.
     */
    public static boolean isAdjustUsed() {
        boolean isUsed;
        try {
            Class.forName(Adjust);
            isUsed = true;
            Log.i(R2AJ_TAG, "adjust is used");
        } catch (Exception e) {
            isUsed = false;
            Log.e(R2AJ_TAG, "adjust is NOT used");
        }
        return isUsed;
    }

    /**
     * Reads a static AdjustConfig constant by name and converts it to the string form that the
     * AdjustConfig constructor takes as its environment.
     */
    private static String getAdjustConfigEnvironment(String enumConst) {
        Object environment =  R2ReflectHelper.getStaticFieldObject(AdjustConfig, enumConst);
        return R2ReflectHelper.objectToString(environment);
    }

    private static Object getAdjustLogLevel(String enumConst) {
        return R2ReflectHelper.getEnumValue(LogLevel , enumConst);
    }

    public void init(Application application, String appToken, String environment) {
        try {
            Log.i(R2AJ_TAG, "init is calling");
            Object adConfig;
            Class adConfigClazz = Class.forName(AdjustConfig);
            Constructor constructor = adConfigClazz.getConstructor(Context.class, String.class, String.class);
            // Production is the default. Only "sandbox" in any case, such as "Sandbox", switches
            // to the sandbox environment; any other value, including null, stays on production.
            String adEnv = getAdjustConfigEnvironment("ENVIRONMENT_PRODUCTION");
            if ("sandbox".equalsIgnoreCase(environment)) {
                adEnv = getAdjustConfigEnvironment("ENVIRONMENT_SANDBOX");
            }
            adConfig = constructor.newInstance(application.getApplicationContext(), appToken, adEnv);
            // The log level is VERBOSE in both environments. It is set on the config before the
            // config reaches Adjust.onCreate.
            R2ReflectHelper.invokeMethod(AdjustConfig, "setLogLevel", adConfig, new Class[] { Class.forName(LogLevel) }, new Object[] { getAdjustLogLevel("VERBOSE")});
            R2ReflectHelper.invokeStaticMethod(Adjust, "onCreate", new Class[] { adConfigClazz }, new Object[] { adConfig });
            Log.i(R2AJ_TAG, "init is called successfully");
        } catch (Exception e) {
            Log.e(R2AJ_TAG, "init Exception => " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * The parameter is typed Object because AdjustEvent is not compiled against. It has to be an
     * AdjustEvent instance to match the declared parameter type.
     */
    public void trackEvent(Object event) {
        try {
            Log.i(R2AJ_TAG, "trackEvent is calling");
            R2ReflectHelper.invokeStaticMethod(Adjust, "trackEvent", new Class[] { Class.forName(AdjustEvent) }, new Object[] { event });
            Log.i(R2AJ_TAG, "trackEvent is called successfully");
        } catch (Exception e) {
            Log.e(R2AJ_TAG, "trackEvent Exception => " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Builds the event from the token, then sets revenue and currency, an optional order id and
     * callback parameters, and sends it through trackEvent. An exception before trackEvent means
     * nothing is sent.
     */
    public void trackInAppPurchase(String adToken, double revenue, String currency, String transactionId, HashMap<String, String> parameters) {
        try {
            Log.i(R2AJ_TAG, "trackInAppPurchase is calling");
            Class adEventClazz = Class.forName(AdjustEvent);
            Constructor constructor = adEventClazz.getConstructor(String.class);
            Object adEvent = constructor.newInstance(adToken);
            // revenue is autoboxed for the Object array, while double.class selects setRevenue
            // taking a primitive double.
            R2ReflectHelper.invokeMethod(AdjustEvent, "setRevenue", adEvent, new Class[] { double.class, String.class }, new Object [] { revenue, currency });

            // A null or empty transaction id is skipped, so no blank order id is set.
            if (transactionId != null && !("").equalsIgnoreCase(transactionId)) {
                R2ReflectHelper.invokeMethod(AdjustEvent, "setOrderId", adEvent, new Class[] { String.class }, new Object[] { transactionId });
            }
            // Each map entry becomes one callback parameter. HashMap gives no fixed iteration
            // order, so the parameters are added in arbitrary order.
            if (parameters != null && parameters.size() > 0) {
                Iterator iterator = parameters.keySet().iterator();
                while (iterator != null && iterator.hasNext()) {
                    String key = (String) iterator.next();
                    String value = parameters.get(key);
                    R2ReflectHelper.invokeMethod(AdjustEvent, "addCallbackParameter", adEvent, new Class[] { String.class, String.class }, new Object[] { key, value });
                }
            }
            trackEvent(adEvent);
            Log.i(R2AJ_TAG, "trackInAppPurchase is called successfully");
        } catch (Exception e) {
            Log.e(R2AJ_TAG, "trackInAppPurchase Exception => " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Returns null when Adjust is absent or the reflective call throws. Otherwise it returns the
     * getAdid result as a string.
     */
    public String getAdid() {
        if (!R2AJ.isAdjustUsed()) {
            return null;
        }
        try {
            Object adid = R2ReflectHelper.invokeStaticMethod(Adjust, "getAdid", new Class[] {}, new Object[] {});
            String adjustAdid = R2ReflectHelper.objectToString(adid);
            if (!TextUtils.isEmpty(adjustAdid)) {
                Log.e(R2AJ_TAG, "Adjust Adid = " + adjustAdid);
            }
            return adjustAdid;
        } catch (Exception e) {
            Log.e(R2AJ_TAG, "getAdid Exception => " + e.toString());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Creates a new AdjustReferrerReceiver on every call through its no-arg constructor. Failures
     * here are logged without a stack trace.
     */
    public void onReceive(Context context, Intent intent) {
        try {
            Log.i(R2AJ_TAG, "R2AJ.onReceive is calling");
            Class adReceiverClazz = Class.forName(AdjustReferrerReceiver);
            Object adReceiver = adReceiverClazz.newInstance();
            R2ReflectHelper.invokeMethod(AdjustReferrerReceiver, "onReceive", adReceiver , new Class[] { Context.class, Intent.class }, new Object[] { context, intent });
            Log.i(R2AJ_TAG, "R2AJ.onReceive is called successfully");
        } catch (Exception e) {
            Log.e(R2AJ_TAG, "R2AJ.onReceive Exception => " + e);
        }
    }
}
