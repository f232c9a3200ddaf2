/*
 * Performs blocking form-encoded POST requests and returns the raw response body, or an empty
 * string on failure. sendRequest retries sendPostRequest until it gets a non-empty body. For
 * contexts flagged as new or GZNP games, sendPostRequest first rewrites the URL and parameters
 * through NewNetworkService and refuses unconvertible APIs with a fixed JSON error. Both post
 * paths share buildConnection and receiveResponse. receiveResponse stores the HTTP status in the
 * static mResponseCode, which the caller then reads to report failures to tracking and resets to
 * 0. Because that status field is shared static state, concurrent requests can read each other's
 * code.
 */
package com.evrania.sdk.network;

import android.text.TextUtils;

import com.evrania.sdk.common.utils.IOUtil;
import com.evrania.sdk.common.utils.MetadataHelper;
import com.evrania.sdk.common.utils.R2Logger;
import com.evrania.sdk.r2api.R2SDKAPI;
import com.evrania.sdk.track.sdkservice.R2SdkTrackApi;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class NetworkService {

	private static int TIME_OUT = 30 * 1000;
	/**
	 * Last HTTP status seen. It is set only by receiveResponse and reset to 0 after each request;
	 * 0 means no status was received.
	 */
	private static int mResponseCode = 0;
	
	/**
	 * Non-POST methods and a non-positive getRequestTimes both return "" without sending.
	 * Otherwise it stops at the first non-empty body, so with 3 times allowed and the second
	 * attempt succeeding, only two requests are made.
	 */
	public static String sendRequest(NetworkRequestData requestData) {
		String method = requestData.getMethod();
		String responseStr = "";
		if ("POST".equals(method)) {
			int requestTimes = requestData.getRequestTimes();
			for (int i = 0; i < requestTimes; i++) {
				responseStr = sendPostRequest(requestData);
				if (!TextUtils.isEmpty(responseStr)) {
					break;
				}
			}
		}
		return responseStr;
	}
	
	public static String sendPostRequest(NetworkRequestData requestData) {
		String url = requestData.getUrl();
		String params = requestData.getParams();
		R2Logger.d("(NetworkService)request url => " + url);
		R2Logger.d("(NetworkService)request data => " + params);
		
		// 如果是新的sdk，converted_result_map中的数据才有用
		// 将converted_result_map中的数据，转换为新sdk认可的格式
		if (MetadataHelper.isNewGame(requestData.getCtx()) || MetadataHelper.isGZNPGame(requestData.getCtx())) {
			HashMap<String, String> converted_result_map = NewNetworkService.process(requestData.getCtx(), url, params);
			boolean convert_success = false;
			// Conversion counts only if both "url" and "data" are present and non-empty. Otherwise
			// the original values stay unused, because the request is refused below.
			if (converted_result_map != null && converted_result_map.containsKey("url") && converted_result_map.containsKey("data")) {
				String converted_url = converted_result_map.get("url");
				String converted_data = converted_result_map.get("data");
				if (!TextUtils.isEmpty(converted_url) && !TextUtils.isEmpty(converted_data)) {
					url = converted_url;
					params = converted_data;
					convert_success = true;
					R2Logger.d("converted request url => " + converted_url);
					R2Logger.d("converted request data => " + converted_data);	
				}
			}
			// 将不支持的API，直接返回失败
			if (!convert_success) {
				// This JSON is non-empty, so sendRequest treats it as a final answer and does not
				// retry.
				return "{\"code\":-500,\"message\":\"API is not supported in the new sdk server\"}";
			}
		}
		
		String responseStr = "";
		long startTime = System.currentTimeMillis();
		// If the URL cannot be opened, no request is sent, responseStr stays "" and mResponseCode
		// stays 0.
		HttpURLConnection connection = buildConnection(url);
		if (connection != null) {
			OutputStream os = null;
			DataOutputStream dos = null;
			try {
				os = connection.getOutputStream();
				dos = new DataOutputStream(os);
				dos.write(params.getBytes("utf-8"));
				dos.flush();
				// An IOException from getOutputStream or the write happens before receiveResponse,
				// so the status remains 0 for the tracking check below.
				responseStr = receiveResponse(connection);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				IOUtil.closeStream(os);
				IOUtil.closeStream(dos);
				connection.disconnect();
			}
		}

		if (!TextUtils.isEmpty(responseStr)) {
			R2Logger.d("sdk raw response => " + responseStr);
		} else {
			R2Logger.e("sdk raw response => null(empty)");
		}
		
		// Every non-200 outcome is reported, including status 0 for connection failures. Example:
		// a 404 taking 120 ms is tracked with duration "120", code "404" and "responseCode:404".
		if (mResponseCode != HttpURLConnection.HTTP_OK) {
			long endTime = System.currentTimeMillis();
			long diffTime = endTime - startTime;
			R2SdkTrackApi.getInstance().trackHttpFail(R2SDKAPI.getInstance().getApplication(), String.valueOf(diffTime), url, "" + mResponseCode, "responseCode:" + mResponseCode);
		}
		// The reset stops the next request from reporting this request's status if it never
		// reaches receiveResponse.
		mResponseCode = 0;
		
		return responseStr;
	}

	/**
	 * Same send, tracking and reset steps as sendPostRequest but without the new-server conversion
	 * and with a single attempt; url and params are sent as given.
	 */
	public static String sendNewPostRequest(String url, String params) {
		R2Logger.d("new request url => " + url);
		R2Logger.d("new request data => " + params);

		String responseStr = "";
		long startTime = System.currentTimeMillis();
		HttpURLConnection connection = buildConnection(url);
		if (connection != null) {
			OutputStream os = null;
			DataOutputStream dos = null;
			try {
				os = connection.getOutputStream();
				dos = new DataOutputStream(os);
				dos.write(params.getBytes("utf-8"));
				dos.flush();
				responseStr = receiveResponse(connection);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				IOUtil.closeStream(os);
				IOUtil.closeStream(dos);
				connection.disconnect();
			}
		}

		if (!TextUtils.isEmpty(responseStr)) {
			R2Logger.d("sdk raw response => " + responseStr);
		} else {
			R2Logger.e("sdk raw response => null(empty)");
		}
		
		if (mResponseCode != HttpURLConnection.HTTP_OK) {
			long endTime = System.currentTimeMillis();
			long diffTime = endTime - startTime;
			R2SdkTrackApi.getInstance().trackHttpFail(R2SDKAPI.getInstance().getApplication(), String.valueOf(diffTime), url, "" + mResponseCode, "responseCode:" + mResponseCode);
		}
		mResponseCode = 0;
		
		return responseStr;
	}
	
	/**
	 * Returns a configured POST connection with 30-second connect and read timeouts, or null if
	 * the URL is malformed or cannot be opened.
	 */
	private static HttpURLConnection buildConnection(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) (new URL(url).openConnection());
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setConnectTimeout(TIME_OUT);
			connection.setReadTimeout(TIME_OUT);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			return connection;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	private static String receiveResponse(HttpURLConnection connection) {
		InputStream is = null;
		ByteArrayOutputStream baos = null;
		String responseStr = "";
		try {
			int responseCode = connection.getResponseCode();
			R2Logger.d("HttpURLConnection responseCode => " + responseCode);
			// Recorded before the 200 check so that callers can track non-200 codes even though
			// the body is then left as "".
			mResponseCode = responseCode;

			if (responseCode == HttpURLConnection.HTTP_OK) {
				is = connection.getInputStream();
				baos = new ByteArrayOutputStream();
				byte[] bs = new byte[1024];
				int len;
				// Reads in 1 KB chunks until end of stream and decodes the collected bytes as
				// UTF-8 once, so multi-byte characters split across chunks still decode correctly.
				while ((len = is.read(bs)) > 0) {
					baos.write(bs, 0, len);
				}
				responseStr = new String(baos.toByteArray(), "utf-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IOUtil.closeStream(is);
			IOUtil.closeStream(baos);
		}
		return responseStr;
	}

}
