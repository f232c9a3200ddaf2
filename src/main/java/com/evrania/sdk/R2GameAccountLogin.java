/*
 * Game login call whose URL is supplied by the caller rather than taken from a fixed endpoint:
 * requestUrl returns whatever setRequestUrl stored. Before executing, callers fill the request
 * entity with setR2Uid and initGameLoginData. Both write straight into the same object that
 * requestData returns. The request count is 1.
 */
package com.evrania.sdk;

import android.content.Context;

import com.evrania.sdk.callbacks.R2Callback;
import com.evrania.sdk.entity.request.RequestGameLoginData;
import com.evrania.sdk.entity.response.ResponseGameLoginData;

public class R2GameAccountLogin extends R2ApiRequest<RequestGameLoginData, ResponseGameLoginData> {
	
	RequestGameLoginData requestData = null;
	ResponseGameLoginData responseData = null;
	/**
	 * Starts as an empty string, and requestUrl returns that if setRequestUrl is never called.
	 */
	private String requestUrl = "";

	public R2GameAccountLogin(Context appContext, R2Callback<ResponseGameLoginData> callback) {
		super(appContext, callback);
		
		requestData = new RequestGameLoginData(getContext());
	}

	/**
	 * 
	 * @Title: setR2Uid
	 * @Description : 设置R2用户ID
	 *
	 * @param r2Uid
	 */
	public void setR2Uid(String r2Uid) {
		requestData.setR2Uid(r2Uid);
	}

	/**
	 * 初始化数据
	 *
	 * @param chargeProductID
	 * @param chargeOrderID
	 * @param chargeMoney
	 * @param passThroughParam
	 * @param newPassThroughParam
     */
	public void initGameLoginData(String chargeProductID,
								  String chargeOrderID, String chargeMoney, String passThroughParam, String newPassThroughParam) {
		requestData.initGameLoginData(chargeProductID, chargeOrderID, chargeMoney, passThroughParam, newPassThroughParam);
	}

	public String getRequestUrl() {
		return requestUrl;
	}

	public void setRequestUrl(String requestUrl) {
		this.requestUrl = requestUrl;
	}

	@Override
	public ResponseGameLoginData handleResponse(String response) {
		// A null or empty response keeps the last parsed responseData, which is null before any
		// response has been parsed.
		if(response != null && !"".equals(response)) {
			responseData = new ResponseGameLoginData(response);
		}
		
		return responseData;
	}

	@Override
	public RequestGameLoginData requestData() {
		return requestData;
	}

	@Override
	public String requestUrl() {
		return getRequestUrl();
	}

	@Override
	public int requestTime() {
		return 1;
	}

}
