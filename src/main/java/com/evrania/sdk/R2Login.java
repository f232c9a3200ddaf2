/*
 * Builds one login request (by saved token, by third-party uid with guest included, or by email
 * and password) into a RequestLoginData made in the constructor, and parses the server's reply
 * text into ResponseLoginData. The URL is not fixed: the caller supplies it through setRequestUrl,
 * and requestUrl() returns "" until then.
 */
package com.evrania.sdk;

import android.content.Context;

import com.evrania.sdk.callbacks.R2Callback;
import com.evrania.sdk.entity.request.RequestLoginData;
import com.evrania.sdk.entity.response.ResponseLoginData;

/**
 * Description : 登录请求: token登录, 三方uid登录(含游客), 邮箱密码登录
 */
public class R2Login extends R2ApiRequest<RequestLoginData, ResponseLoginData> {

	RequestLoginData requestData = null;
	ResponseLoginData responseData = null;
	/**
	 * Set by the caller with setRequestUrl before execute.
	 */
	private String requestUrl = "";

	public R2Login(Context appContext, R2Callback<ResponseLoginData> callback) {
		super(appContext, callback);

		// All three init methods below write into this one object.
		requestData = new RequestLoginData(getContext());
	}

	/**
	 * 使用保存的token登录
	 */
	public void initTokenLoginData(String token, String thirdPartyUid, String thirdPartyType) {
		requestData.initTokenLoginData(token, thirdPartyUid, thirdPartyType);
	}

	/**
	 * 使用三方账号的uid登录, 游客的类型为"5"
	 */
	public void initThirdPartyUidLoginData(String thirdPartyUid, String thirdPartyType) {
		requestData.initThirdPartyUidLoginData(thirdPartyUid, thirdPartyType);
	}

	/**
	 * 使用R2账号(邮箱)和密码登录
	 */
	public void initR2AccountLoginData(String email, String password) {
		requestData.initR2AccountLoginData(email, password);
	}

	public void setRequestUrl(String requestUrl) {
		this.requestUrl = requestUrl;
	}

	@Override
	public ResponseLoginData handleResponse(String response) {
		// A null or empty reply keeps the earlier responseData, so the first such call returns
		// null.
		if(response != null && !"".equals(response)) {
			responseData = new ResponseLoginData(response);
		}

		return responseData;
	}

	@Override
	public RequestLoginData requestData() {
		return requestData;
	}

	@Override
	public String requestUrl() {
		return requestUrl;
	}

	@Override
	public int requestTime() {
		return 1;
	}

}
