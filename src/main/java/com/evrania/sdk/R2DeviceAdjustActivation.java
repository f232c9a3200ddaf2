/*
 * Same activation entity and response type as device activation, but no device id is set, the URL
 * comes from DEVICE_ADJUST_ACTIVATION, and the request count is 1.
 */
package com.evrania.sdk;

import android.content.Context;

import com.evrania.sdk.callbacks.R2Callback;
import com.evrania.sdk.config.R2RequestURL;
import com.evrania.sdk.entity.request.RequestDeviceActivationData;
import com.evrania.sdk.entity.response.ResponseDeviceActivationData;

public class R2DeviceAdjustActivation extends R2ApiRequest<RequestDeviceActivationData, ResponseDeviceActivationData> {
	
	RequestDeviceActivationData requestData = null;
	ResponseDeviceActivationData responseData = null;

	public R2DeviceAdjustActivation(Context appContext, R2Callback<ResponseDeviceActivationData> callback) {
		super(appContext, callback);
		
		requestData = new RequestDeviceActivationData(getContext());
	}

	@Override
	public ResponseDeviceActivationData handleResponse(String response) {
		// A null or empty response keeps the previous responseData, so the result stays null until
		// some response has been parsed.
		if(response != null && !"".equals(response)) {
			responseData = new ResponseDeviceActivationData(response);
		}
		
		return responseData;
	}

	@Override
	public RequestDeviceActivationData requestData() {
		return requestData;
	}

	@Override
	public String requestUrl() {
		return R2RequestURL.DEVICE_ADJUST_ACTIVATION.getUrl(appContext);
	}

	@Override
	public int requestTime() {
		return 1;
	}

}
