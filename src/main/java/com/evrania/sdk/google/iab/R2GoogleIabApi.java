/*
 * Static entry points of the Google in-app billing flow. init starts GoogleIabOrdersHandler;
 * onCreate starts the IabResubmitOrderHelper singleton and onDestroy ends it. Each pay call first
 * places an order through PlaceOrderHelper. Only when the server returns a cno does
 * doInternalIabPay start GoogleIabAct; server errors and cancellation go straight to the caller's
 * callback. getIabProducts passes product lookup to GetIabProductsHelper.
 */
package com.evrania.sdk.google.iab;

import android.app.Activity;
import android.content.Context;

import com.evrania.sdk.google.iab.callbacks.GoogleIabCallback;
import com.evrania.sdk.google.iab.entity.GoogleIabError;
import com.evrania.sdk.google.iab.entity.GoogleIabProduct;
import com.evrania.sdk.google.iab.entity.GoogleIabResult;
import com.evrania.sdk.google.iab.entity.R2PlaceOrder;
import com.evrania.sdk.google.iab.utils.GoogleIabLogger;
import com.evrania.sdk.track.sdkservice.R2SdkTrackApi;

import java.util.ArrayList;
import java.util.HashMap;

public class R2GoogleIabApi {
	
	/**
	 * Public and mutable, and init sets it to true again on every call.
	 */
	public static boolean IS_GOOGLE_IAB_DEBUG_ON = true;
	
	/**
     * SDK初始化
     * @param context
     */
	public static void init(Context context) {
		// A null context leaves both the flag and the orders handler untouched.
		if (null == context) {
			return;
		}

		IS_GOOGLE_IAB_DEBUG_ON = true;
		
		// Passing the application context means the handler holds no reference to the caller's
		// Activity.
		GoogleIabOrdersHandler.start(context.getApplicationContext());
	}
	
	

	public static void onCreate(Context context) {
		// Both calls go to the same singleton, and initEmptyData runs before start.
		IabResubmitOrderHelper.getInstance(context).initEmptyData();
		IabResubmitOrderHelper.getInstance(context).start();
	}

	public static void onDestroy(Context context) {
		IabResubmitOrderHelper.getInstance(context).end();
	}

	/**
     * 调用SDK内购协议
     * @param act  Activity上下文
     * @param productId 商品ID
     * @param serverId 服务器ID
     * @param userId 用户ID
     * @param roleId 角色ID
     * @param mobileTransId 手机透传参数
     * @param adjustTrackToken adjust的trackToken
     * @param adjustTrackAmount adjust的现价
     * @param callback 支付回调
     */
	public static void doIabPayExternalTrack(
			final Activity act, 
			final String productId, 
			final String serverId, 
			final String userId, 
			final String roleId, 
			final String mobileTransId, 
			final String adjustTrackToken,
			final double adjustTrackAmount, 
			final GoogleIabCallback<GoogleIabResult> callback) {
		
		GoogleIabLogger.d("R2GoogleIabApi.doIabPayExternalTrack(...) is called, thread = " + Thread.currentThread().getId());
		GoogleIabLogger.d("Pay Data => [ productId : "
				+ productId 
				+ ", serverId : " 
				+ serverId 
				+ ", userId : " 
				+ userId 
				+ ", roleId : " 
				+ roleId
				+ ", mobileTransId : " 
				+ mobileTransId 
				+ ", adjustTrackToken : " 
				+ adjustTrackToken
				+ ", adjustTrackAmount : " 
				+ adjustTrackAmount 
				+ " ]");
		
		// Without an Activity or a callback, the method only logs and returns, so the caller gets
		// no callback at all.
		if (null == act || null == callback) {
			GoogleIabLogger.e("pay with invalid data");
			return;
		}
		
		// The last slot, which doIabPay fills with gameCno, gets an empty string here.
		R2PlaceOrder placeOrder = new R2PlaceOrder(
				act.getApplicationContext(), 
				productId, 
				userId, 
				serverId, 
				mobileTransId, 
				roleId,
				"");
		PlaceOrderHelper placeOrderHelper = new PlaceOrderHelper(act, placeOrder);
		placeOrderHelper.placeOrderToSDKServer(new GoogleIabCallback<String>() {
			
			@Override
			public void onSuccess(String cno) {
				// Runs on the thread that built the PlaceOrderHelper, after the dialog is
				// dismissed; the Adjust token and amount go on to GoogleIabAct.
				doInternalIabPay(act.getApplicationContext(),  userId, productId, cno, adjustTrackToken, adjustTrackAmount, callback);
			}
			
			@Override
			public void onError(GoogleIabError error) {
				callback.onError(error);
			}
			
			@Override
			public void onCancel() {
				callback.onCancel();
			}
		});
	}
	
	
	
	/**
     * 调用SDK内购协议
     * @param act  Activity上下文
     * @param productId 商品ID
     * @param serverId 服务器ID
     * @param userId 用户ID
     * @param roleId 角色ID
     * @param mobileTransId 手机透传参数
     * @param gameCno 游戏订单id,用于和cp的订单id关联
     * @param callback 支付回调
     */
	public static void doIabPay(
			final Activity act, 
			final String productId, 
			final String serverId, 
			final String userId, 
			final String roleId, 
			final String mobileTransId,
			final String gameCno,
			final GoogleIabCallback<GoogleIabResult> callback) {
		
		GoogleIabLogger.d("R2GoogleIabApi.doIabPay(...) is called, thread = " + Thread.currentThread().getId());
		GoogleIabLogger.d("Pay Data => [ productId : "
				+ productId 
				+ ", serverId : " 
				+ serverId 
				+ ", userId : " 
				+ userId 
				+ ", roleId : " 
				+ roleId
				+ ", mobileTransId : " 
				+ mobileTransId
				+ ", gameCno : " 
				+ gameCno 
				+ " ]");
		
		//使用r2sdktrack上传天数据
		R2SdkTrackApi.getInstance().trackBeforePay(act,productId);
		
		// This check comes after trackBeforePay, so that tracking call runs even when the pay is
		// then rejected.
		if (null == act || null == callback) {
			GoogleIabLogger.e("pay with invalid data");
			return;
		}
		
		R2PlaceOrder placeOrder = new R2PlaceOrder(
				act.getApplicationContext(), 
				productId, 
				userId, 
				serverId, 
				mobileTransId, 
				roleId,
				gameCno);
		PlaceOrderHelper placeOrderHelper = new PlaceOrderHelper(act, placeOrder);
		placeOrderHelper.placeOrderToSDKServer(new GoogleIabCallback<String>() {
			
			@Override
			public void onSuccess(String cno) {
				// No Adjust data exists in this variant, so an empty token and zero amount are
				// passed. The order outcome is tracked with "success" or the error description,
				// while cancellation is not tracked.
				doInternalIabPay(act.getApplicationContext(),  userId, productId, cno, "", 0, callback);
				R2SdkTrackApi.getInstance().trackAfterOrder(act.getApplicationContext(),productId,cno, "success");
			}
			
			@Override
			public void onError(GoogleIabError error) {
				callback.onError(error);
				R2SdkTrackApi.getInstance().trackAfterOrder(act.getApplicationContext(),productId,"", error.getDescription());
			}
			
			@Override
			public void onCancel() {
				callback.onCancel();
			}
		});
	}
	
	
	/**
	 * The only place GoogleIabAct is started; both pay variants reach it only with a cno returned
	 * by the server.
	 */
	private static void doInternalIabPay(
			Context ctx,
			String userId,
			String productId,
			String cno,
			String adjustTrackToken,
			double adjustTrackAmount,
			GoogleIabCallback<GoogleIabResult> callback) {
		GoogleIabAct.start(ctx, userId, productId, cno, adjustTrackToken, adjustTrackAmount, callback);
	}
	
	/**
     * 获取商品信息
     * @param ctx  Activity上下文
     * @param productIds 商品id列表
     * @param callback 查询商品回调
     */
	public static void getIabProducts(Context ctx, ArrayList<String> productIds, GoogleIabCallback<HashMap<String, GoogleIabProduct>> callback) {
		// Returns without any callback when ctx or callback is null; productIds is passed on
		// unchecked.
		if (null == ctx || null == callback) {
			return;
		}
		
		GoogleIabLogger.d("getIabProducts called, THREAD = " + Thread.currentThread().getId());
		
		GetIabProductsHelper helper = new GetIabProductsHelper(ctx, productIds, callback);
		helper.execute();
	}
	
	
}
