/*
 * Asks the SDK server for a web-login token for one r2 uid. The uid goes into the request data at
 * construction, the address is WEB_LOGIN under the manifest's API base, and the reply text becomes
 * ResponseWebLoginData.
 */
package com.evrania.sdk;

import android.content.Context;

import com.evrania.sdk.callbacks.R2Callback;
import com.evrania.sdk.config.R2RequestURL;
import com.evrania.sdk.entity.request.RequestWebLoginData;
import com.evrania.sdk.entity.response.ResponseWebLoginData;

/**
 * Description : 为游戏的网页登录向sdk服务器获取token
 */
public class R2WebLogin extends R2ApiRequest<RequestWebLoginData, ResponseWebLoginData> {

	RequestWebLoginData requestData = null;
	ResponseWebLoginData responseData = null;

	public R2WebLogin(Context context, String r2Uid, R2Callback<ResponseWebLoginData> callback) {
		super(context, callback);

		requestData = new RequestWebLoginData(getContext());
		requestData.setR2Uid(r2Uid);
	}

	@Override
	public ResponseWebLoginData handleResponse(String response) {
		// A null or empty reply keeps the earlier responseData, which is null if none was parsed.
		if (response != null && !"".equals(response)) {
			responseData = new ResponseWebLoginData(response);
		}

		return responseData;
	}

	@Override
	public RequestWebLoginData requestData() {
		return requestData;
	}

	@Override
	public String requestUrl() {
		return R2RequestURL.WEB_LOGIN.getUrl(appContext);
	}

	@Override
	public int requestTime() {
		return 1;
	}
}
