/*
 * Builds a generic server call from an action name and API version, plus any post data and login
 * token added before execution. executeSync posts on the calling thread and wraps a non-empty
 * reply in ResponseBaseData. executeAsyncWithCallback runs that same sync call on a new thread. It
 * then posts success or error back through a Handler bound to the caller's Looper. The callback
 * and handler are instance fields shared with the worker thread, and a second async call replaces
 * both, so run one async call per instance at a time.
 */
package com.evrania.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evrania.sdk.callbacks.R2Callback;
import com.evrania.sdk.common.utils.R2Logger;
import com.evrania.sdk.common.utils.R2NewLoginTokenUtil;
import com.evrania.sdk.config.R2Constants;
import com.evrania.sdk.entity.R2Error;
import com.evrania.sdk.entity.R2ServerRequestEntity;
import com.evrania.sdk.entity.response.ResponseBaseData;
import com.evrania.sdk.network.NetworkService;

import java.util.HashMap;
import java.util.Map;

/**
 * 封装请求，包括以下功能
 * 1：公共部分的参数提取和加上
 * 2：同步/异步请求,即executeSync/executeAsyncWithCallback
 */
public class RTApiRequest {
    private volatile R2Callback<ResponseBaseData> callback;
    private volatile Handler handler;
    private volatile String url;
    public Context mContext;
    private volatile R2ServerRequestEntity requestEntity;

    public RTApiRequest(Context context, String action, String apiVersion) {
        this.mContext = context;
        this.requestEntity = new R2ServerRequestEntity(mContext, action, apiVersion);
    }

    /**
     * A null or empty map adds nothing; each entry goes through addPostData like a manual call.
     */
    public RTApiRequest(Context context, String action, String apiVersion, HashMap<String, String> params) {
        this.mContext = context;
        this.requestEntity = new R2ServerRequestEntity(mContext, action, apiVersion);

        if (params != null && params.size() > 0) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                this.addPostData(entry.getKey(), entry.getValue());
            }
        }
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * A null or "" url falls back to the default from R2Constants on every call, so setUrl("")
     * restores the default.
     */
    private String getUrl() {
        if (TextUtils.isEmpty(url)) {
            return R2Constants.getURL(mContext);
        }

        return url;
    }

    public void addPostData(String key, String value) {
        requestEntity.addPostData(key, value);
    }



    /**
     * The token is read once here, so call this before executing; a token saved later is not
     * picked up.
     */
    public void setLoginToken() {
        String token = R2NewLoginTokenUtil.getLoginToken(mContext);
        requestEntity.setToken(token);
    }

    // 同步请求
    public ResponseBaseData executeSync() {
		final String requestUrl = getUrl();
        // Blocks the calling thread until NetworkService returns.
        final String output = NetworkService.sendNewPostRequest(requestUrl, requestEntity.toRequestPostParameters());
        // A null or empty reply gives null, which the async path reports as error "-404".
        if (TextUtils.isEmpty(output)) {
            return null;
        }

        return new ResponseBaseData(output);
    }

    // 异步请求
    public void executeAsyncWithCallback(R2Callback<ResponseBaseData> callback) {
        this.callback = callback;

        // 需要在Android UI Thread里面执行这个操作，这里手动加了一个try/catch, 在非Android UI(MAIN) Thread中调用的时候保护处理
        try {
            R2Logger.i("Handler is created in the thread = " + Thread.currentThread().getId());
            // On a thread with no Looper, myLooper() returns null and the constructor throws; that
            // is caught below. Results are delivered on the caller's own Looper thread, which is
            // not necessarily the main thread.
            this.handler = new Handler(Looper.myLooper());
        } catch (Exception e) {
            R2Logger.e("please make sure that executeAsyncWithCallback(...) is called in the android UI(main) thread");
            R2Logger.e("exception when create the Handler, exception => "+e);
            this.handler = null;
        }

        // 如果handler还是为空的话直接报错，抛出异常给业务层处理
        if (this.handler == null) {
            // This error is reported synchronously on the calling thread, before any network work.
            if (this.callback != null) {
                this.callback.onError(new R2Error("-1001", "failed to create the handler"));
            }

            return;
        }

        new Thread() {
            @Override
            public void run() {
                ResponseBaseData responseBaseData = RTApiRequest.this.executeSync();
                if (responseBaseData == null) {
                    RTApiRequest.this.callbackError("-404", "network errors,please try again");
                    return;
                }

                String errCode = responseBaseData.getCode();
                String errMsg = responseBaseData.getMsg();

                // A missing code or message is turned into "", so a reply without a code counts as
                // an error with code "".
                if (TextUtils.isEmpty(errCode)) {
                    errCode = "";
                }

                if (TextUtils.isEmpty(errMsg)) {
                    errMsg = "";
                }

                // Only the exact string "0" means success; for example "00" or "" goes to
                // callbackError.
                if ("0".equals(errCode)) {
                    RTApiRequest.this.callbackSuccess(responseBaseData);
                }else{
                    RTApiRequest.this.callbackError(errCode, errMsg);
                }
            }
        }.start();
    }

    private void callbackError(final String errCode, final String errMsg) {
        // The callback field is read when the runnable runs on the handler thread. If it is null
        // then, the result is dropped.
        if (this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    if (RTApiRequest.this.callback != null) {
                        RTApiRequest.this.callback.onError(new R2Error(errCode, errMsg));
                    }
                }
            });
        }
    }

    private void callbackSuccess(final ResponseBaseData responseBaseData) {
        if (this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    if (RTApiRequest.this.callback != null) {
                        RTApiRequest.this.callback.onSuccess(responseBaseData);
                    }
                }
            });
        }
    }


}
