/*
 * Carries the fields of a place-order call and supplies them to the signed parameter map of
 * PayBaseRequest. The constructor only stores the values; they enter the map when getParams
 * triggers buildRequestParams, and getUrl picks the endpoint from the payment type.
 */
package com.evrania.sdk.entity.request.pay;

import android.content.Context;
import android.text.TextUtils;

import com.evrania.sdk.config.R2PayRequestURL;

public class RequestPlaceOrder extends PayBaseRequest {


    private static final String _USERID = "userid";
    private static final String _SERVERID = "server";
    private static final String _ROLEID = "role";
    private static final String _PRODUCTID = "productId";

    private static final String _MOBILE_TRANSID = "mobile_transid";

    private static final String _GAME_CNO = "game_cno";

    /**
     * E.g onestore
     */
    public String paymentType;
    public String userId;
    public String productId;
    public String serverId;
    public String roleId;

    public String mobile_transid; // Mobile transaction number
    public String gameCno; // Merchant-related transaction number

    /**
     * The fields are assigned after super(ctx) returns, which is why they go into the map later in
     * buildRequestParams rather than in the base constructor.
     */
    public RequestPlaceOrder(Context ctx, String paymentTypeParam, String userIdParam, String productIdParam,
                            String serverIdParam,String roleIdParam, String milloTransId,String gameTransId) {
        super(ctx);
        paymentType = paymentTypeParam;
        userId = userIdParam;
        productId = productIdParam;
        serverId = serverIdParam;
        roleId = roleIdParam;
        mobile_transid = milloTransId;
        gameCno =gameTransId;
    }



    @Override
    protected void buildRequestParams() {
        requestParamsMap.put(_USERID, userId);
        requestParamsMap.put(_PRODUCTID, productId);
        requestParamsMap.put(_SERVERID, serverId);
        requestParamsMap.put(_ROLEID, roleId);
        requestParamsMap.put(_MOBILE_TRANSID, mobile_transid);
        // game_cno is sent only when it is non-empty; the other four fields are put as given, even
        // when null.
        if (!TextUtils.isEmpty(gameCno)) {
            requestParamsMap.put(_GAME_CNO, gameCno);

        }
    }

    @Override
    public String getUrl() {

        String url = "";
        // The match ignores case and accepts a null paymentType; any other type returns "", so no
        // endpoint is given for it.
        if ("onestore".equalsIgnoreCase(paymentType)){
            url = R2PayRequestURL.getOneStorePlaceOrderUrl(mContext);
        }
        return url;
    }
}
