/*
 * Sends form-encoded HTTP POST requests and wraps each outcome in a NetworkResponse. doRequest
 * picks the handler from the request method and returns null for anything but POST. The retry loop
 * calls the single-shot POST until a response reports success or the attempt count runs out. Each
 * attempt opens its own connection, writes the raw parameter bytes, and passes the connection to
 * getResponse. getResponse turns the status code and body into a success, empty, HTTP-error or
 * exception response.
 */
package com.evrania.sdk.invite.util;

import android.text.TextUtils;

import com.evrania.sdk.common.utils.R2Logger;
import com.evrania.sdk.invite.RequestData;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkUtil {

	public static NetworkResponse doRequest(RequestData data) {
		return doRequest(data, 1);
	}
	
	/**
	 * times is the maximum number of POST attempts; the single-argument overload passes 1.
	 */
	public static NetworkResponse doRequest(RequestData data, int times) {
		String requestMethod = data.getRequestMethod();
		if ("POST".equals(requestMethod)) {
			return doPostRequest(data, times);
		} else {
			return null;
		}
	}
	
	/**
	 * Returns the last attempt's response. If times is 0 or negative the loop never runs and the
	 * result is null.
	 */
	private static NetworkResponse doPostRequest(RequestData data, int times) {
		NetworkResponse response = null;
		for (int i = 0; i < times; i++) {
			response = doPostRequest(data);
			if (response.isSuccess()) {
				break;
			}
		}
		return response;
	}
	
	public static NetworkResponse doPostRequest(String url, String params) {
		R2Logger.d("requestUrl : " + url);
		R2Logger.d("requestParams : " + params);
		HttpURLConnection connection = null;
		OutputStream os = null;
		DataOutputStream dos = null;
		NetworkResponse response = null;
		try {
			connection = (HttpURLConnection) (new URL(url)).openConnection();
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setConnectTimeout(30 * 1000);
			connection.setReadTimeout(30 * 1000);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			os = connection.getOutputStream();
			dos = new DataOutputStream(os);
			// getBytes() with no argument encodes with the platform default charset, not an
			// explicit one.
			dos.write(params.getBytes());
			dos.flush();
			response = getResponse(connection);
		} catch (Exception e) {
			// Any failure, such as a malformed URL or a refused connection, becomes an exception
			// response carrying the message instead of propagating.
			response = NetworkResponse.initException(e.getMessage());
			e.printStackTrace();
		} finally {
			closeStream(os);
			closeStream(dos);
			if (connection != null) {
				connection.disconnect();  
			}
		}
		return response;
	}
	
	private static NetworkResponse doPostRequest(RequestData data) {
		String url = data.getRequestUrl();
		String params = data.getRequestParams();
		return doPostRequest(url, params);
	}
	
	private static NetworkResponse getResponse(HttpURLConnection connection) {
		InputStream is = null;
		ByteArrayOutputStream baos = null;
		NetworkResponse response = null;
		try {
			int responseCode = connection.getResponseCode();
			R2Logger.d("HttpURLConnection responseCode : " + responseCode);
			// Only status 200 reads a body. Every other code, redirects included, becomes an
			// HTTP-code error response.
			if (responseCode == HttpURLConnection.HTTP_OK) {
				is = connection.getInputStream();
				baos = new ByteArrayOutputStream();
				byte[] bs = new byte[1024];
				int len;
	            // Reads in 1 KB chunks until read returns -1 at end of stream. A 2500-byte body
	            // takes three reads: 1024, 1024 and 452.
	            while ((len = is.read(bs)) > 0) {
					baos.write(bs, 0, len);
				}
				String responseStr = new String(baos.toByteArray(), "utf-8");
	    		R2Logger.d("response : " + responseStr);
	    		// A 200 reply with an empty body maps to the null-response variant rather than a
	    		// success.
	    		if (TextUtils.isEmpty(responseStr)) {
	    			response = NetworkResponse.initNullResponse();
	    		} else {
	    			response = NetworkResponse.initSuccessResponse(responseStr);
	    		}
			} else {
				response = NetworkResponse.initHttpResponseCodeError(responseCode);
			}
		} catch (Exception e) {
			response = NetworkResponse.initException(e.getMessage());
			e.printStackTrace();
		} finally {
			closeStream(is);
			closeStream(baos);
		}
		return response;
	}
	
	/**
	 * Used in finally blocks so that a failed close is only printed and never hides the response
	 * already built.
	 */
	private static void closeStream(Closeable closeable) {
        if (closeable != null) {
        	try {
        		closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
	}
    
}
