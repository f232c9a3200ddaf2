/*
 * Wraps the AppsFlyer attribution library entirely through reflection, referring to its classes
 * only by name strings. getInstance gives one shared R2AF, which resolves the library's singleton
 * once and caches it for all later calls. init builds a dynamic proxy that implements the
 * conversion listener interface, passes it to the library's init with the dev key, then starts
 * tracking; the proxy only logs attribution results. The purchase and level helpers build event
 * maps keyed by the library's own parameter constants and send them through trackEvent. Most
 * wrappers log exceptions instead of rethrowing them.
 */
package com.evrania.sdk.af;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evrania.sdk.common.utils.R2Logger;
import com.evrania.sdk.common.utils.R2ReflectHelper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/**
 * @description AppsFlyer统计接入类
 */
public class R2AF {

    private static final String R2AF_TAG = "r2_af";

    /**
     * Fully qualified class names resolved at runtime; the library is never used as a compile-time
     * type.
     */
    private static final String AppsFlyerLib = "com.appsflyer.AppsFlyerLib";
    private static final String AppsFlyerConversionListener = "com.appsflyer.AppsFlyerConversionListener";
    private static final String SingleInstallBroadcastReceiver = "com.appsflyer.SingleInstallBroadcastReceiver";

    private static final String AFInAppEventType = "com.appsflyer.AFInAppEventType";
    private static final String AFInAppEventParameterName = "com.appsflyer.AFInAppEventParameterName";

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private volatile static R2AF instance;

    /**
     * Cached result of the library's static getInstance, filled on first use by
     * getAppsFlyerLibInstance.
     */
    private Object AppsFlyerLibInstance = null;
    /**
     * Listener proxy created in init and handed to the library.
     */
    private Object ConversionListenerProxy = null;

    public static R2AF getInstance() {
        if (instance == null) {
            synchronized (R2AF.class) {
                if (instance == null) {
                    instance = new R2AF();
                }
            }
        }
        return instance;
    }

    private R2AF() {

    }

    /**
     * Reads a static constant from the library's event type class by field name, for example
     * PURCHASE, and converts it to a string.
     */
    public static String getInAppEventType(String constantName) {

        Object objVal = R2ReflectHelper.getStaticFieldObject(AFInAppEventType, constantName);
        return R2ReflectHelper.objectToString(objVal);
    }

    public static String getInAppEventParameterName(String constantName) {

        Object objVal = R2ReflectHelper.getStaticFieldObject(AFInAppEventParameterName, constantName);
        return R2ReflectHelper.objectToString(objVal);
    }

    /**
     * Resolves the library singleton once and reuses it; every reflective call below passes it as
     * the target.
     */
    private Object getAppsFlyerLibInstance() {

        if (AppsFlyerLibInstance == null) {
            AppsFlyerLibInstance = R2ReflectHelper.invokeStaticMethod(AppsFlyerLib, "getInstance", new Class<?>[]{}, new Object[]{});
        }

        return AppsFlyerLibInstance;
    }

    /**
     * Detects the library by loading its main class, and a ClassNotFoundException means the
     * library is absent.
     */
    public static boolean isAppsFlyerUsed() {

        boolean isAppsFlyerUsed = false;

        try {
            Class.forName(AppsFlyerLib);
            isAppsFlyerUsed = true;
            R2Logger.i(R2AF_TAG, "AppsFlyer is used");
        } catch (Exception e) {
            isAppsFlyerUsed = false;
            R2Logger.e(R2AF_TAG, "AppsFlyer is NOT used");
        }

        return isAppsFlyerUsed;
    }

    /**
     * @description 初始化AppsFlyer
     * @param application
     * @param devKey
     */
    public void init(Application application, String devKey) {
        try {
            R2Logger.i(R2AF_TAG, "init is calling");
            // Loading the listener interface first means init stops here, before touching the
            // library, if the interface is missing.
            Class<?> ConversionListenerInterface = Class.forName(AppsFlyerConversionListener);
            // The proxy implements the listener interface at runtime, so this class needs no
            // compile-time dependency on it.
            ConversionListenerProxy = Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { ConversionListenerInterface }, ConversionListenerProxyInvocationHandler);

            // Passes the application context rather than the Application itself, together with the
            // dev key and the proxy.
            R2ReflectHelper.invokeMethod(AppsFlyerLib, "init", getAppsFlyerLibInstance(),
                    new Class<?>[] { String.class, ConversionListenerInterface, Context.class },
                    new Object[] { devKey, ConversionListenerProxy, application.getApplicationContext() });

            R2Logger.i(R2AF_TAG, "init is called successfully");

            // Tracking starts only if init completed without throwing, because an exception skips
            // this line.
            this.startTracking(application);

        } catch (Exception e) {
            R2Logger.e(R2AF_TAG, "init Exception => " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Every call on the proxy arrives here, including equals, hashCode and toString from Object,
     * and is dispatched by method name.
     */
    private InvocationHandler ConversionListenerProxyInvocationHandler = new InvocationHandler() {

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String methodName = method.getName();
            String logTag = "ConversionListenerProxy";
            R2Logger.e(R2AF_TAG, logTag + ":" + methodName + " called");

            Object result = null;
            Object paramObject = null;
            if (args != null && args.length > 0) {
                paramObject = args[0];
            }

            // A proxy equals only itself; args is non-null here because equals takes one argument.
            if ("equals".equalsIgnoreCase(methodName)) {
                result = (proxy == args[0]);
            } else if ("hashCode".equalsIgnoreCase(methodName)) {
                // hashCode must return a non-null Integer, because a null result for a primitive
                // int return type makes the proxy throw.
                result = (Integer.valueOf("19870708"));
            } else if ("toString".equalsIgnoreCase(methodName)) {
                result = ("ConversionListenerProxyInvocationHandler");
            } else if ("onInstallConversionDataLoaded".equalsIgnoreCase(methodName)) {
                // Attribution callbacks only log their first argument and leave result null, which
                // suits a void listener method.
                if (paramObject != null) {
                    try {
                        Map<String, String> paramMap = (Map<String, String>) paramObject;
                        R2Logger.i(R2AF_TAG, "onInstallConversionDataLoaded,paramMap => " + paramMap);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

            } else if ("onInstallConversionFailure".equalsIgnoreCase(methodName)) {
                if (paramObject != null) {
                    R2Logger.e(R2AF_TAG, "onInstallConversionFailure => " + R2ReflectHelper.objectToString(paramObject));
                }
            } else if ("onAppOpenAttribution".equalsIgnoreCase(methodName)) {
                if (paramObject != null) {
                    try {
                        Map<String, String> paramMap = (Map<String, String>) paramObject;
                        R2Logger.i(R2AF_TAG, "onAppOpenAttribution,paramMap => " + paramMap);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } else if ("onAttributionFailure".equalsIgnoreCase(methodName)) {
                if (paramObject != null) {
                    R2Logger.e(R2AF_TAG, "onAttributionFailure => " + R2ReflectHelper.objectToString(paramObject));
                }

            }

            // Null for each listener callback and for any unrecognized method name.
            return result;
        }
    };

    /**
     * @description 记录统计参数
     * @param application
     */
    public void startTracking(Application application) {
        try {

            R2Logger.i(R2AF_TAG, "startTracking is calling");

            // Passes the Application itself, unlike init, which passes its application context.
            R2ReflectHelper.invokeMethod(AppsFlyerLib, "startTracking", getAppsFlyerLibInstance(),
                    new Class<?>[] { Application.class },
                    new Object[] { application });

            R2Logger.i(R2AF_TAG, "startTracking is called successfully");
        } catch (Exception e) {
            R2Logger.e(R2AF_TAG, "startTracking Exception => " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * @description 记录事件
     * @param context
     * @param eventName    事件名称
     * @param eventValues
     */
    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        try {

            R2Logger.i(R2AF_TAG, "trackEvent is calling, [ eventName = " + eventName + ", eventValues = " + eventValues + " ]");

            // Exceptions from the lookup or from the library are logged and swallowed, so callers
            // cannot tell whether the event was sent.
            R2ReflectHelper.invokeMethod(AppsFlyerLib, "trackEvent", getAppsFlyerLibInstance(),
                    new Class<?>[] { Context.class, String.class, Map.class },
                    new Object[] { context, eventName, eventValues });

            R2Logger.i(R2AF_TAG, "trackEvent is called successfully");

        } catch (Exception e) {
            R2Logger.e(R2AF_TAG, "trackEvent exception => " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * @description 记录内购/充值
     * @param context
     * @param productId     产品ID(商品ID)
     * @param revenue       金额
     * @param currency      币种( 一般是USD /ISO 4217  /  e.g.USD,EUR,JPY)
     * @param extraValues
     */
    public void trackInAppPurchase(Context context, String productId, double revenue, String currency, Map<String, Object> extraValues) {

        R2Logger.i(R2AF_TAG, "trackInAppPurchase is calling...");

        // Extra values go in first, so the standard content id, revenue and currency keys
        // overwrite any extra entry with the same key.
        Map<String, Object> eventValues = new HashMap<String, Object>();
        if (extraValues != null && extraValues.size() > 0) {
            eventValues.putAll(extraValues);
        }
        eventValues.put(getInAppEventParameterName("CONTENT_ID"), productId);
        eventValues.put(getInAppEventParameterName("REVENUE"), revenue);

        // A null or empty currency defaults to USD; for example, ("gem_10", 0.99, "") sends
        // revenue 0.99 with currency USD.
        if (currency == null || "".equalsIgnoreCase(currency)) {
            currency = "USD";
        }

        eventValues.put(getInAppEventParameterName("CURRENCY"), currency);

        // The event name is the library's PURCHASE constant, read by reflection.
        this.trackEvent(context, getInAppEventType("PURCHASE"), eventValues);
    }

    public void trackLevelAchieved(Context context, int level, double score, Map<String, Object> extraValues) {

        R2Logger.i(R2AF_TAG, "trackLevelAchieved is calling...");

        Map<String, Object> eventValues = new HashMap<String, Object>();
        if (extraValues != null && extraValues.size() > 0) {
            eventValues.putAll(extraValues);
        }

        // level is boxed to Integer and score to Double in the map.
        eventValues.put(getInAppEventParameterName("LEVEL"), level);
        eventValues.put(getInAppEventParameterName("SCORE"), score);

        trackEvent(context, getInAppEventType("LEVEL_ACHIEVED"), eventValues);
    }

    /**
     * @description 获取AppsFlyer的UID参数
     * @param context
     * @return
     */
    public String getAppsFlyerUID(Context context) {

        // Returns an empty string without any reflective call when the library class cannot be
        // loaded.
        if (!isAppsFlyerUsed()) {
            return "";
        }

        String result = "";

        try {
            R2Logger.i(R2AF_TAG, "getAppsFlyerUID is calling");

            Object objVal = R2ReflectHelper.invokeMethod(AppsFlyerLib, "getAppsFlyerUID", getAppsFlyerLibInstance(),
                    new Class<?>[] { Context.class },
                    new Object[] { context });
            String uid = R2ReflectHelper.objectToString(objVal);

            R2Logger.i(R2AF_TAG, "getAppsFlyerUID is called successfully");

            if (!TextUtils.isEmpty(uid)) {
                R2Logger.e(R2AF_TAG, "getAppsFlyerUID UID = " + uid);
            }
            // Whatever the conversion yields is returned, even if empty; only an exception leaves
            // result at its initial empty string.
            result = uid;

        } catch (Exception e) {
            R2Logger.e(R2AF_TAG, "getAppsFlyerUID exception => " + e.toString());
        }

        return result;
    }

    public void setCustomerUserId(String customerUserId) {
        try {
            R2Logger.i(R2AF_TAG, "setCustomerUserId is calling");

            R2ReflectHelper.invokeMethod(AppsFlyerLib, "setCustomerUserId", getAppsFlyerLibInstance(),
                    new Class<?>[] { String.class },
                    new Object[] { customerUserId });

            R2Logger.i(R2AF_TAG, "setCustomerUserId is called successfully");


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards a received broadcast to the library's install receiver.
     */
    public void onReceive(Context context, Intent intent) {
        try {
            R2Logger.i(R2AF_TAG, "R2AF.onReceive is calling");

            Class<?> SingleInstallBroadcastReceiverClass = Class.forName(SingleInstallBroadcastReceiver);
            // Each call creates a new receiver instance through its no-argument constructor and
            // uses it once.
            Object SingleInstallBroadcastReceiverClassInstance = SingleInstallBroadcastReceiverClass.newInstance();

            R2ReflectHelper.invokeMethod(SingleInstallBroadcastReceiver, "onReceive", SingleInstallBroadcastReceiverClassInstance,
                    new Class<?>[] { Context.class, Intent.class },
                    new Object[] { context, intent });

            R2Logger.i(R2AF_TAG, "R2AF.onReceive is called successfully");
        } catch (Exception e) {
            R2Logger.e(R2AF_TAG, "R2AF.onReceive Exception => " + e);
        }
    }

}
