/*
 * Gives a process-wide singleton entry point for Line login, account binding, account switching
 * and logout. Each call is forwarded by reflection to static methods of the class named in
 * R2LineApi. Every forwarding method first checks that this class can be loaded; if it cannot, the
 * method returns at once without touching the callback. Exceptions from the reflective call are
 * logged and swallowed, so callers get results only through the callbacks. The nickname getter
 * reads a stored preference directly and does not depend on that class.
 */
package com.evrania.sdk.line;

import android.app.Activity;
import android.content.Context;

import com.evrania.sdk.callbacks.R2Callback;
import com.evrania.sdk.common.utils.R2Logger;
import com.evrania.sdk.common.utils.R2ReflectHelper;
import com.evrania.sdk.common.utils.SharedPreferenceUtil;
import com.evrania.sdk.entity.response.ResponseBindThirdPartyUidData;
import com.evrania.sdk.entity.response.ResponseLoginData;
import com.evrania.sdk.r2api.callback.R2APICallback;

public class R2Line {

	/**
	 * Fully qualified name used both for the presence check and as the target of every reflective
	 * call, so renaming that class breaks all of them.
	 */
	private static final String R2LineApi = "com.evrania.sdk.line.R2LineApi";

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile R2Line instance = null;

    public static R2Line getInstance() {
        if (instance == null) {
            synchronized (R2Line.class) {
                if (instance == null) {
                    instance = new R2Line();
                }
            }
        }
        return instance;
    }

    private R2Line() {
    }
    
    /**
     * Class.forName runs on every call, and each call logs either the info or the error line.
     */
    public boolean isR2LineApiUsed() {
    	boolean isUsed = false;
    	try {
    	    Class.forName(R2LineApi);
    	    R2Logger.i("R2LineApi is used");
    	    isUsed = true;
    	} catch (Exception e) {
    	    R2Logger.e("R2LineApi is NOT used");
    	}
    	return isUsed;
    }
    
    /** 
     请求登录
     @param act 当前activity
     */
    public void doLogin(Activity act, R2Callback<ResponseLoginData> callback) {
    	// When the Line module is absent the callback is never invoked, so callers must not wait
    	// on it.
    	if (!isR2LineApiUsed()) {
    		return;
    	}
		try {
			R2Logger.i("R2Line doLogin is calling");
			// The Class array must match the target method's declared parameter types exactly, or
			// the lookup fails and only the exception log shows it.
			R2ReflectHelper.invokeStaticMethod(R2LineApi, "doLogin", new Class[]{Activity.class, R2Callback.class}, new Object[]{act, callback});
			R2Logger.i("R2Line doLogin is called successfully");
        } catch (Exception e) {
        	R2Logger.e("R2Line doLogin Exception => " + e.toString());
            e.printStackTrace();
        }
    }
    
    /**
     *  绑定Line账号
     * @param activity 当前activity
     */
    public void bindLine(Activity activity, String r2Uid, R2APICallback<ResponseBindThirdPartyUidData> callback) {
    	if (!isR2LineApiUsed()) {
    		return;
    	}
		try {
			R2Logger.i("R2Line bindLine is calling");
			// The target must declare (Activity, String, R2APICallback) in this order.
			R2ReflectHelper.invokeStaticMethod(R2LineApi, "bindLine", new Class[]{Activity.class, String.class, R2APICallback.class}, new Object[]{activity, r2Uid, callback});
			R2Logger.i("R2Line bindLine is called successfully");
        } catch (Exception e) {
        	R2Logger.e("R2Line bindLine Exception => " + e.toString());
            e.printStackTrace();
        }
    }
    
    /** 
     退出登录
     @param context 上下文
     */
    public void logout(Context context) {
    	if (!isR2LineApiUsed()) {
    		return;
    	}
		try {
			R2Logger.i("R2Line logout is calling");
			// Logout passes only the context and has no callback, so success is visible only
			// through the log.
			R2ReflectHelper.invokeStaticMethod(R2LineApi, "logout", new Class[]{Context.class}, new Object[]{context});
			R2Logger.i("R2Line logout is called successfully");
        } catch (Exception e) {
        	R2Logger.e("R2Line logout Exception => " + e.toString());
            e.printStackTrace();
        }
    }
    
    /** 
     切换到Line账号
     @param activity 当前activity
     */
    public void switchByLine(Activity activity, boolean enableCreateNewAccount, R2APICallback<ResponseLoginData> callback) {
    	if (!isR2LineApiUsed()) {
    		return;
    	}
		try {
			R2Logger.i("R2Line switchByLine is calling");
			// Boolean.class is the boxed type, so the target method must declare a Boolean
			// parameter; enableCreateNewAccount is autoboxed.
			R2ReflectHelper.invokeStaticMethod(R2LineApi, "switchByLine", new Class[]{Activity.class, Boolean.class, R2APICallback.class}, new Object[]{activity, enableCreateNewAccount, callback});
			R2Logger.i("R2Line switchByLine is called successfully");
        } catch (Exception e) {
        	R2Logger.e("R2Line switchByLine Exception => " + e.toString());
            e.printStackTrace();
        }
    }

    /** 
     获取Line的昵称
     @param context 上下文
     @return 返回Line的昵称
     */
    public String getLineName(Context context) {
    	// Reads the stored "line_nick_name" preference and does not check whether the Line module
    	// is present.
    	return SharedPreferenceUtil.getString(context, "line_nick_name");
    }
	
}
