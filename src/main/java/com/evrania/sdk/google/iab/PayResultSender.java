/*
 * Reports a completed purchase to the SDK server and turns the JSON reply into a status. One
 * variant returns a code that also tells whether this was the first pay; the other returns a
 * boolean and, on a success code, reports the purchase to Adjust. Both treat an empty reply or any
 * exception as failure. notifyAdjust reads the token and amount stored per product by
 * AdjustDataDbHelper.
 */
package com.evrania.sdk.google.iab;

import android.content.Context;
import android.text.TextUtils;

import com.evrania.sdk.aj.R2AJ;
import com.evrania.sdk.google.iab.entity.R2AdjustData;
import com.evrania.sdk.google.iab.entity.R2PayResult;
import com.evrania.sdk.google.iab.utils.GoogleIabLogger;
import com.evrania.sdk.network.NetworkService;

import java.util.HashMap;

import org.json.JSONObject;

public class PayResultSender {

    
    /**
     * Integer.MIN_VALUE means null input, an empty or unparsable reply, or a code other than 0 or
     * 1; 200 means code 0 or 1, and 201 means isFirst is also 1. For example
     * {"code":1,"isFirst":1} gives 201, {"code":0} gives 200 because isFirst defaults to 0, and
     * {"code":5,"isFirst":1} gives Integer.MIN_VALUE.
     */
    public static int notifySdkServerFirstTime_(R2PayResult payResult, Context ctx) {
        GoogleIabLogger.i("PayResultSender.notifySdkServerFirstTime() called");
        
        int isFirst = Integer.MIN_VALUE;
        
        if (null == payResult) {
            return isFirst;
        }
        
        try {
            String resp = NetworkService.sendRequest(payResult);
            int code = Integer.MIN_VALUE;
            if (!TextUtils.isEmpty(resp)) {
                GoogleIabLogger.i("notifySdkServerFirstTime() succeeded,resp = " + resp);
                JSONObject respObj = new JSONObject(resp);
                code = respObj.optInt("code", Integer.MIN_VALUE);
                boolean isSuccessful = code != Integer.MIN_VALUE && (code == 0 || code == 1);
                int successCode = isSuccessful ? 200 : Integer.MIN_VALUE;
                isFirst = respObj.optInt("isFirst", 0);
                // 201: successful and first pay, otherwise the success code
                isFirst = (1 == isFirst && successCode == 200) ? 201 : successCode;
            } else {
                GoogleIabLogger.e("notifySdkServerFirstTime() failed with resp=null");
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }
        
        return isFirst;
    }
	
	/**
	 * True whenever the reply has any integer code, including codes other than 0 and 1, so it
	 * means the server answered rather than that the pay was accepted. An Adjust failure is logged
	 * without changing the result.
	 */
	public static boolean notifySdkServer(R2PayResult payResult, Context ctx) {
	    if (null == payResult) {
	        return false;
	    }
	    
	    GoogleIabLogger.i("PayResultSender.notifySdkServer(...) called");
	    
	    try {
            String resp = NetworkService.sendRequest(payResult);
            int code = Integer.MIN_VALUE;
            if (!TextUtils.isEmpty(resp)) {
                JSONObject respObj = new JSONObject(resp);
                code = respObj.optInt("code", Integer.MIN_VALUE);
                boolean ret = code != Integer.MIN_VALUE;
                
                if (code == 0 || code == 1) {
                    // successful notified
                    try {
                        GoogleIabLogger.i("valid order for sure,now let the adjust know");
                        notifyAdjust(payResult.getProductId(), payResult.getUserId(), ctx);
                    } catch (Exception e) {
                        GoogleIabLogger.i("failed to notify adjust");
                    }
                }
                
                return ret;
            } else {
                GoogleIabLogger.e("notifySdkServer() failed with resp=null");
            }
        } catch (Exception e) {
        }
	    
	    return false;
	}
	
	
	/**
	 * tokenKey receives the user id and is sent as uid. The method returns early for an empty
	 * product id or when nothing is stored for the product.
	 */
	private static void notifyAdjust(String productId, String tokenKey, Context ctx) {
		if (null == productId || "".equals(productId)) {
			return;
		}
		
		GoogleIabLogger.i("notifyAdjust() called with pid = " + productId);
		
		AdjustDataDbHelper dbHelper = new AdjustDataDbHelper(ctx);
		R2AdjustData adjustData = dbHelper.getAdjustDataByProductId(productId);
		if (null == adjustData || adjustData.isEmpty()) {
			return;
		}
		GoogleIabLogger.i(adjustData + " is retrived from db");
		
		String trackToken = adjustData.getTrackToken();
		double amount = adjustData.getTrackAmount();
		
		try {
		    // Class.forName throws when the Adjust SDK is absent, and the outer catch turns that
		    // into a log line. The event is tracked only when AdjustEvent is also present, with
		    // the stored amount in USD.
		    Class.forName("com.adjust.sdk.Adjust");
		   
		    // using new Adjust SDK
		    boolean isFound = true;
		    try {
		        Class.forName("com.adjust.sdk.AdjustEvent");
		    } catch (Exception ex) {
		        GoogleIabLogger.i("com.adjust.sdk.AdjustEvent not found");
		        isFound = false;
            }
		    
		    if (isFound) {
		        GoogleIabLogger.i("new adjust sdk is used");
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("uid", tokenKey);
                R2AJ.getInstance().trackInAppPurchase(trackToken,amount, "USD", "", params);
		    }
		} catch (Exception e) {
			// The Adjust SDK is not found
			GoogleIabLogger.e("com.adjust.sdk.Adjust not found");
		}
	}
	
}
