package com.evrania.sdk.tpp;

import android.content.Context;
import android.text.TextUtils;

import com.evrania.sdk.callbacks.R2Callback;
import com.evrania.sdk.common.utils.R2Logger;

import java.util.Locale;

/**
 * Third-party pay ("SA"): TppAct places the store order on the SDK server and shows the returned
 * pay page; the page's answer reaches the callback.
 */
public class TppApi {

    /**
     * The pay region (TppConstants.REGION_*) is the country of the currency: an ISO 4217 code starts
     * with its country's code (e.g. "TWD" is "TW"). The channel is chosen on the pay page. Price,
     * role name and notify url are not part of the store order.
     */
    public static void paySA(Context context, String serverId, String roleId, String roleName, String productId,
                             String productName, String price, String currency, String extInfo,
                             String customNotifyUrl, R2Callback<String> callback) {
        R2Logger.i("TppApi.paySA => productId = " + productId + ", price = " + price + " " + currency
                + ", roleName = " + roleName + ", customNotifyUrl = " + customNotifyUrl);
        String payRegion = null;
        if (!TextUtils.isEmpty(currency) && currency.length() == 3) {
            payRegion = currency.substring(0, 2).toUpperCase(Locale.US);
        }
        TppAct.start(context, null, productId, productName, roleId, serverId, extInfo, null, payRegion, null, null,
                callback);
    }
}
