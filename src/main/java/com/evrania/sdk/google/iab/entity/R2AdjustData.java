/*
 * Holds one product's tracking entry (a product id, an event token and an amount) and converts it
 * to and from a database row with the columns google_product_id, token and amount. isEqualsTo and
 * isEmpty judge identity and validity from the string fields only.
 */
package com.evrania.sdk.google.iab.entity;

import android.content.ContentValues;
import android.database.Cursor;

public class R2AdjustData {
	
	private String productId = "";
	private String trackToken = "";
	private double trackAmount = 0;
	
	/**
	 * 获取平台产品ID
	 * @return
	 */
	public String getProductId() {
		return productId;
	}

	/**
	 * 设置平台产品ID
	 * @param productId
	 */
	public void setProductId(String productId) {
		this.productId = productId;
	}

	/**
	 * 获取adjust事件token 唯一
	 * @return
	 */
	public String getTrackToken() {
		return trackToken;
	}

	/**
	 * 设置adjust事件token
	 * @param trackToken
	 */
	public void setTrackToken(String trackToken) {
		this.trackToken = trackToken;
	}

	/**
	 * 获取数据金额
	 * @return
	 */
	public double getTrackAmount() {
		return trackAmount;
	}

	/**
	 * 设置数据金额
	 * @param trackAmount
	 */
	public void setTrackAmount(double trackAmount) {
		this.trackAmount = trackAmount;
	}

	/**
	 * Matches on product id alone; token and amount are ignored. A null or empty id never matches,
	 * not even against another empty one.
	 */
	public boolean isEqualsTo(R2AdjustData adjustHelper){
		if(adjustHelper==null){
			return false;
		}
		String productId = adjustHelper.getProductId();
		if(productId!=null&&!"".equals(productId)&&productId.equals(this.productId)){
			return true;
		}
		return false;
	}
	
	/**
	 * An entry counts as empty when either the product id or the token is null or empty; a zero
	 * amount alone does not make it empty.
	 */
	public boolean isEmpty(){
		
		if(this.productId==null||"".equals(this.productId)){
			return true;
		}
		
		if(this.trackToken==null||"".equals(this.trackToken)){
			return true;
		}
		return false;
	}
	
	/**
	 * These column names must stay the same as those read in buildR2AdjustDataFromCursor, or
	 * written rows cannot be read back.
	 */
	public ContentValues toContentValues(){
		ContentValues cv = new ContentValues();
		cv.put("google_product_id", productId);
		cv.put("token", trackToken);
		cv.put("amount", trackAmount);
		return cv;
	}
	
	public static R2AdjustData buildR2AdjustDataFromCursor(Cursor crs){
		
		// Reads the cursor's current row without moving it, so the caller must position it first.
		// A column missing from the query leaves that field at its default, and any exception
		// yields null rather than a partly filled object.
		if(crs==null||crs.isAfterLast()){
			return null;
		}
		try{
			R2AdjustData result = new R2AdjustData();
			int columnId = -1;
			
			columnId = crs.getColumnIndex("google_product_id");
			if(columnId >= 0)result.setProductId(crs.getString(columnId));

			columnId = crs.getColumnIndex("token");
			if(columnId >= 0)result.setTrackToken(crs.getString(columnId));
			
			columnId = crs.getColumnIndex("amount");
			if(columnId >= 0)result.setTrackAmount(crs.getDouble(columnId));

			return result;
		}catch(Exception e){
			return null;
		}
	}

	@Override
	public String toString() {
		return "R2AdjustData [productId=" + productId + ", trackToken="
				+ trackToken + ", trackAmount=" + trackAmount +"]";
	}
	

}
