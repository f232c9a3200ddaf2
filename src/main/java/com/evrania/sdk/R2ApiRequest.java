/*
 * Base class for one API call: subclasses supply the request entity, the URL, a request count and
 * a parser, and this class runs them either on the calling thread or on a new worker thread.
 * executeSync passes requestData(), requestUrl() and requestTime() to
 * NetworkImpl.request_with_times and hands the returned string to handleResponse. executeAsync
 * must be called on a thread with a Looper. It runs executeSync in the background and posts one of
 * onCancel, onSuccess or onError back to that thread.
 */
package com.evrania.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evrania.sdk.callbacks.R2Callback;
import com.evrania.sdk.common.utils.R2Logger;
import com.evrania.sdk.entity.R2Error;
import com.evrania.sdk.entity.request.RequestData;
import com.evrania.sdk.entity.response.ResponseData;
import com.evrania.sdk.network.NetworkImpl;

/**
 * Description : 请求api的发起类
 *
 * @param <M> 请求数据类型
 * @param <T> 响应数据类型
 */
public abstract class R2ApiRequest<M extends RequestData, T extends ResponseData> {
	
	public Context appContext = null;
	/**
	 * One error object is reused for every failure this instance reports. It is written on the
	 * worker thread before onError is posted.
	 */
	public volatile R2Error r2Error;
	
	private Handler handler = null;
	private R2Callback<T> callback;
	
	public R2ApiRequest(Context appContext, R2Callback<T> callback) {
		setContext(appContext);
		this.callback = callback;
		
		r2Error = new R2Error();
	}
	
	/**
	 * 
	 * @Title: setContext 
	 * @Description : 保存ApplicationContext
	 * @param context
	 */
	public void setContext(Context context) {
		// A null context is ignored, which leaves appContext as it was; during construction that
		// is null.
		if (context != null) {
			appContext = context.getApplicationContext();
		}
	}
	
	/**
	 * 
	 * @Title: getContext 
	 * @Description : context
	 * @return Context
	 */
	public Context getContext() {
		return appContext;
	}

    /**
     *
     * @Description : 请求实体数据
     *
     * @return
     */
	public abstract M requestData();

    /**
     *
     * @Description : 请求地址
     *
     * @return
     */
    public abstract String requestUrl();

    /**
     *
     * @Description : 请求次数
     *
     * @return 请求次数
     */
    public abstract int requestTime();
	
	/**
	 * 
	 * @Title: handleResponse 
	 * @Description : 处理解析数据
	 * @param response
	 * @return T
	 */
	public abstract T handleResponse(String response);
	
	/**
	 * 
	 * @Title: executeSync 
	 * @Description : 同步执行请求
	 * @return T
	 */
	public T executeSync() {
		return handleResponse(NetworkImpl.request_with_times(requestData(), requestUrl(), requestTime()));
	}

    /**
     *
     * @Description : 异步执行请求
     *
     */
	public void executeAsync() {
		try {
			R2Logger.i("Handler in the R2ApiRequest is created in the thread = " + Thread.currentThread().getId());
			// Looper.myLooper() returns null on a thread without a Looper, and the Handler
			// constructor then throws; the catch turns that into a null handler.
			handler = new Handler(Looper.myLooper());
		} catch (Exception e) {
			e.printStackTrace();
			handler = null;
		}
		
		// Without a handler no result could be delivered, so error -1001 is reported at once on
		// the calling thread and no request is sent.
		if(handler == null) { // pls make sure that the api is called in the main thread
			R2Logger.e("failed to create the handle,please make sure that the api is called in the main thread");
	        r2Error.setCode("-1001");
	        r2Error.setDesc("failed to create the handler (API must be called in the main UI thread)");
	        
	        if (callback != null) {
	            callback.onError(r2Error);
	        }
	        
			return;
		}
		
		/** 开启子线程执行请求 **/
		Thread thread = new Thread() {
			@Override
			public void run() {
				final T rst = executeSync();
				// A null parse result is reported as onCancel, not as onError.
				if (rst == null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (callback != null) {
								callback.onCancel();
							}
						}
					});
				} else {
					String code = rst.getCode();
					String msg = rst.getMsg();
					
					// Null or empty code and msg become "", so the error never carries null
					// strings.
					if (TextUtils.isEmpty(code)) {
						code = "";
					}
					
					if (TextUtils.isEmpty(msg)) {
						msg = "";
					}
					
					// Only the code "0" counts as success; any other code, including an empty one,
					// goes to onError with the server's code and message.
					if ("0".equals(code) ) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (callback != null) {
									callback.onSuccess(rst);
								}
							}
						});
					} else {
						r2Error.setCode(code);
						r2Error.setDesc(msg);
						
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (callback != null) {
									callback.onError(r2Error);
								}
							}
						});
					}
				}
			}
		};
		
		thread.start();
	}
}
