/*
 * Handles a broadcast carrying an install referrer. It passes the intent to R2AJ and R2AF, then
 * URL-decodes the "referrer" extra and stores it with SharedPreferenceUtil.putAdRef. If there is
 * no extra, nothing is stored.
 */
package com.evrania.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evrania.sdk.af.R2AF;
import com.evrania.sdk.aj.R2AJ;
import com.evrania.sdk.common.utils.SharedPreferenceUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class R2ReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("r2","--- R2ReferrerReceiver.onReceive(...) is CALLED ---");

	    //记录的referrer可以适用于多个渠道的聚合;
        R2AJ.getInstance().onReceive(context, intent);

        //适用于AppsFlyer
        R2AF.getInstance().onReceive(context, intent);

        String referrer = intent.getStringExtra("referrer");
        if(referrer == null){
        	return;
        }
        
        try {
        	// For example, "utm_source%3Dads" becomes "utm_source=ads"; an
        	// UnsupportedEncodingException stores "malformed" instead.
        	referrer = URLDecoder.decode(referrer, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			referrer = "malformed";
		} catch (IllegalArgumentException e) {
			// A stray or incomplete % escape: the referrer is stored as it came.
		}
        Log.e("r2","referrer = "+referrer);
        SharedPreferenceUtil.putAdRef(context, referrer);
    }
}
