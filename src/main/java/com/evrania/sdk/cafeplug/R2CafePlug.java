/*
 * Forwards calls to the Glink class by reflection, naming it only as a string, behind a lazily
 * created singleton. init hands the client id, secret and cafe id to Glink.init. startHome and
 * syncGameUserId pass their arguments to the static Glink methods of the same name. Each failure
 * is caught and logged instead of being thrown.
 */
package com.evrania.sdk.cafeplug;

import android.content.Context;
import android.util.Log;

import com.evrania.sdk.common.utils.R2ReflectHelper;

/**
 * NaverCafe对外接口
 */
public class R2CafePlug {

    private final static String R2CafePlug_TAG = "r2_cafe_plug"; // Log的TAG

    private static final String Glink = "com.naver.glink.android.sdk.Glink"; // 类名

    private static volatile R2CafePlug instance = null;

    private R2CafePlug() {
    }

    /**
     * 返回 R2CafePlug 单例实例
     *
     * @return NaverCafe单例实例
     */
    public static R2CafePlug getInstance() {
        if (instance == null) {
            synchronized (R2CafePlug.class) {
                if (instance == null) {
                    instance = new R2CafePlug();
                }
            }
        }
        return instance;
    }

    public void init(Context context, String myClientId, String myClientSecret, int cafeId) {
        // The secret is shown as *** in the log line, while the client id and cafe id are printed
        // as given.
        Log.i(R2CafePlug_TAG, "R2CafePlug.init called with ( clientId = " + myClientId +", clientSecret = ***, cafeId = " + cafeId + " )");
        try {
            // cafeId is autoboxed for the Object array, while int.class selects the overload
            // taking a primitive int.
            R2ReflectHelper.invokeStaticMethod(Glink, "init", new Class[] { Context.class, String.class, String.class, int.class }, new Object[] { context, myClientId, myClientSecret, cafeId });
        } catch (Exception e) {
            Log.e(R2CafePlug_TAG, "init Exception => " + e.toString());
            e.printStackTrace();
        }
    }

    public void startHome(Context context) {
        Log.i(R2CafePlug_TAG, "R2CafePlug.startHome called");
        try {
            R2ReflectHelper.invokeStaticMethod(Glink, "startHome", new Class[] { Context.class }, new Object[] { context });
        } catch (Exception e) {
            Log.e(R2CafePlug_TAG, "startHome Exception => " + e.toString());
            e.printStackTrace();
        }
    }

    public void syncGameUserId(Context context, String gameUserId) {
        try {
            // Unlike init and startHome, this logs nothing when it succeeds.
            R2ReflectHelper.invokeStaticMethod(Glink, "syncGameUserId", new Class[] { Context.class, String.class }, new Object[] { context, gameUserId });
        } catch (Exception e) {
            Log.e(R2CafePlug_TAG, "syncGameUserId Exception => " + e.toString());
            e.printStackTrace();
        }
    }

}
