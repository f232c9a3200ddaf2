/*
 * Describes an order placed before a purchase: it adds product, user, server, role and transaction
 * fields to the base parameters and targets the place-order URL, leaving signing and sending to
 * BaseRequest.
 */
package com.evrania.sdk.google.iab.entity;

import android.content.Context;

import com.evrania.sdk.config.R2PayRequestURL;
import com.evrania.sdk.entity.RequestParamsMap;

public class R2PlaceOrder extends BaseRequest{

	private String productId        = "";
	private String userId           = "";
	private String serverId         = "";
	private String roleId           = "";
	private String mobile_transid   = "";
	private String gamecno          = "";   //game order id 游戏订单号
	
	private static final String _PRODUCTID   = "productId";
	private static final String _ROLEID      = "role";
	private static final String _GAME_CNO    = "game_cno";
	private static final String _USERID      = "userid";
	private static final String _SERVERID    = "server";
	private static final String _MOBILE_TRANSID = "mobile_transid";

	/**
	 * Parameter order differs from field order: the fourth argument is mobile_transid and the
	 * fifth is roleId, so callers must pass them in that sequence.
	 */
	public R2PlaceOrder(Context context, String productId, String userId,
			String serverId, String mobile_transid,
			String roleId, String game_order_id) {
		super(context);
		this.productId = productId;
		this.userId = userId;
		this.serverId = serverId;
		this.mobile_transid = mobile_transid;
		this.roleId = roleId;
		this.gamecno = game_order_id;
	}
	
	@Override
	protected RequestParamsMap buildRequestParams(){
		// None of these six keys is set by the base method, so they add to the base fields without
		// replacing any of them.
		RequestParamsMap map = super.buildRequestParams();
		map.put(_PRODUCTID, this.productId);
		map.put(_USERID, this.userId);
		map.put(_SERVERID, this.serverId);
		map.put(_MOBILE_TRANSID, this.mobile_transid);
		map.put(_ROLEID, this.roleId);
		map.put(_GAME_CNO, this.gamecno);
		return map;
	}

	/**
	 * 获取支付产品ID
	 * @return
	 */
	public String getProductId() {
		return productId;
	}

	/**
	 * 获取支付用户ID
	 * @return
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * 获取支付服务器ID
	 * @return
	 */
	public String getServerId() {
		return serverId;
	}

	/**
	 * 用户角色ID
	 * @return
	 */
	public String getRoleId() {
		return roleId;
	}

	/**
	 * Mobile_transid
	 * @return
	 */
	public String getMobile_transid() {
		return mobile_transid;
	}

	/**
	 * 游戏订单号
	 * @return
	 */
	public String getGameCno() {
		return gamecno;
	}

	@Override
	public String getUrl() {
		// The URL is looked up on each call from the stored context.
		return R2PayRequestURL.getPlaceOrderUrl(ctx);
	}
}
