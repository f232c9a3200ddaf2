/*
 * Device activation call: the constructor builds the request entity from the application context
 * and the given device id, and requestUrl resolves DEVICE_ACTIVATION for that context. A request
 * count of 3 is passed to the network layer.
 */
package com.evrania.sdk;

import android.content.Context;

import com.evrania.sdk.callbacks.R2Callback;
import com.evrania.sdk.config.R2RequestURL;
import com.evrania.sdk.entity.request.RequestDeviceActivationData;
import com.evrania.sdk.entity.response.ResponseDeviceActivationData;

public class R2DeviceActivation extends R2ApiRequest<RequestDeviceActivationData, ResponseDeviceActivationData> {
	
	RequestDeviceActivationData requestData = null;
	ResponseDeviceActivationData responseData = null;

	public R2DeviceActivation(Context appContext, String deviceId, R2Callback<ResponseDeviceActivationData> callback) {
		super(appContext, callback);
		
		requestData = new RequestDeviceActivationData(getContext());
		requestData.setDeviceId(deviceId);
	}

	@Override
	public ResponseDeviceActivationData handleResponse(String response) {
		// A null or empty response leaves responseData unchanged. The result is therefore null on
		// a first failure, or the previously parsed response on a later one.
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
		return R2RequestURL.DEVICE_ACTIVATION.getUrl(appContext);
	}

	@Override
	public int requestTime() {
		return 3;
	}

}
