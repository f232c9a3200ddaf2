/*
 * Carries one Google purchase result and sends it to the pay-result URL as a signed request,
 * adding order data to the base fields. The same object also serves as a database row.
 * toContentValues writes its nine fields, and buildPayResultFromCursor rebuilds an instance from
 * the current cursor row through the constructor, so a stored result can be sent again. The
 * product id and IAB order id are stored in the row but are not placed in the request parameters.
 */
package com.evrania.sdk.google.iab.entity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.evrania.sdk.config.R2PayRequestURL;
import com.evrania.sdk.entity.RequestParamsMap;

public class R2PayResult extends BaseRequest{
	private String productId       = "";
	private String userId          = "";
	private String gameId          = "";
	private String cno             = "";
	private String iabOrderId      = "";
	private String originalJson    = "";
	private String signature       = "";
	private String adref           = "";
	private String missed          = "";
	
	private static final String _GAMEID           = "gameid";
	private static final String _CNO              = "cno";
	private static final String _ORDER_JSON       = "order_json";
	private static final String _SIGNATURE        = "signature";
	private static final String _USER_ID          = "userid";
	private static final String _ADREF            = "adref";
	private static final String _MISSED           = "missed";
	
	/**
	 * Arguments are stored as given, and a null replaces the empty-string default of that field.
	 */
	public R2PayResult(Context context, String productId, String userId,
			String gameId, String cno, String iabOrderId, String originalJson,
			String signature, String adref, String missed){
		super(context);
		this.productId = productId;
		this.userId = userId;
		this.gameId = gameId;
		this.cno = cno;
		this.iabOrderId = iabOrderId;
		this.originalJson = originalJson;
		this.signature = signature;
		this.adref     = adref;
		this.missed    = missed;
	}
	
	@Override
	protected RequestParamsMap buildRequestParams(){
		// gameid and adref are already set by the base method from metadata and device data. They
		// are put again here with this object's values, after the base entries.
		RequestParamsMap map = super.buildRequestParams();
		map.put(_GAMEID      , this.gameId);
		map.put(_ADREF      , this.adref);
		map.put(_CNO         , this.cno);
		// The purchase JSON and its signature enter the signed string like any other value, so
		// they must reach the server unchanged for the sign to match.
		map.put(_ORDER_JSON  , this.originalJson);
		map.put(_SIGNATURE   , this.signature);
		map.put(_USER_ID     , this.userId);
		map.put(_MISSED      , this.missed);
		return map;
	}
	@Override
	public String getUrl() {
		return R2PayRequestURL.getSendPayResultUrl(ctx);
	}

	/**
	 * 获取支付产品ID
	 * 
	 * @return
	 */
	public String getProductId() {
		return productId;
	}

	/**
	 * 获取支付用户ID
	 * 
	 * @return
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * 获取支付游戏ID
	 * 
	 * @return
	 */
	public String getGameId() {
		return gameId;
	}

	/**
	 * 获取支付cno_id
	 * 
	 * @return
	 */
	public String getCno() {
		return cno;
	}

	/**
	 * 获取google iab 购买凭证 orderId
	 * 
	 * @return
	 */
	public String getIabOrderId() {
		return iabOrderId;
	}

	/**
	 * 获取google iab 购买凭证 json
	 * 
	 * @return
	 */
	public String getOriginalJson() {
		return originalJson;
	}

	/**
	 * 获取google iab 购买凭证 jsonSig
	 * 
	 * @return
	 */
	public String getSignature() {
		return signature;
	}

	/**
	 * 获取adref
	 * 
	 * @return
	 */
	public String getadref() {
		return adref;
	}

	/**
	 * 获取missed
	 * 
	 * @return
	 */
	public String getMissed() {
		return missed;
	}

	/**
	 * Keep these column names, pruchase_signature included, spelled exactly as in
	 * buildPayResultFromCursor, or rows read back lose those fields.
	 */
	public ContentValues toContentValues(){
		ContentValues cv = new ContentValues();
		cv.put("order_id",           iabOrderId);
		cv.put("product_id",         productId);
		cv.put("user_id",            userId);
		cv.put("original_json",      originalJson);
		cv.put("pruchase_signature", signature);
		cv.put("game_id",            gameId);
		cv.put("cno_id",             cno);
		cv.put("adref",              adref);
		cv.put("missed",             missed);
		return cv;
	}
	
	public static R2PayResult buildPayResultFromCursor(Context context,Cursor crs){
		
		// Returns null for a null cursor or one past its last row. Otherwise the caller must
		// already have moved the cursor onto the row to read.
		if(crs==null||crs.isAfterLast()){
			return null;
		}
		try{
			// Each field starts as an empty string, so a column missing from the query yields ""
			// rather than null. A present column holding SQL NULL still comes back as null from
			// getString.
			String orderId             = "";
			String productId           = "";
			String userId              = "";
			String gameId              = "";
			String cno                 = "";
			String originalJson        = "";
			String purchaseSig         = "";
			String adref               = "";
			String missed              = "";
			int columnId = -1;
			
			columnId = crs.getColumnIndex("order_id");
			if(columnId >= 0)orderId = crs.getString(columnId);
			
			columnId = crs.getColumnIndex("product_id");
			if(columnId >= 0)productId = crs.getString(columnId);
			
			columnId = crs.getColumnIndex("user_id");
			if(columnId >= 0)userId = crs.getString(columnId);
			
			columnId = crs.getColumnIndex("game_id");
			if(columnId >= 0)gameId = crs.getString(columnId);
			
			columnId = crs.getColumnIndex("cno_id");
			if(columnId >= 0)cno = crs.getString(columnId);
			
			columnId = crs.getColumnIndex("original_json");
			if(columnId >= 0)originalJson = crs.getString(columnId);
			
			columnId = crs.getColumnIndex("pruchase_signature");
			if(columnId >= 0)purchaseSig = crs.getString(columnId);
			
			columnId = crs.getColumnIndex("adref");
			if(columnId >= 0)adref = crs.getString(columnId);
			
			columnId = crs.getColumnIndex("missed");
			if(columnId >= 0)missed = crs.getString(columnId);
			
			// The object is rebuilt through the constructor with the given context so it can be
			// sent again as a request. The order_id column feeds the IAB order id argument, which
			// the request does not send.
			R2PayResult result = new R2PayResult(context, productId, userId, gameId, cno, orderId, originalJson, purchaseSig, adref, missed);
			return result;
		}catch(Exception e){
			return null;
		}
	}

	@Override
	public String toString() {
		return "R2PayResult [productId=" + productId + ", userId=" + userId
				+ ", gameId=" + gameId + ", cno=" + cno + ", iabOrderId="
				+ iabOrderId + ", originalJson=" + originalJson + ", signature="
				+ signature + ", adref = " + adref + ", missed = "+ missed+ "]";
	}

}
