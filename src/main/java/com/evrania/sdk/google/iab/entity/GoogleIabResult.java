package com.evrania.sdk.google.iab.entity;

/**
 * The purchase handed to the game when a Google purchase is consumed and reported to the SDK server.
 */
public class GoogleIabResult {

    public int mResponse;
    public String mMessage;
    public String mItemType;
    public String mOrderId;
    public String mPackageName;
    public String mSku;
    public long mPurchaseTime;
    public String mDeveloperPayload;
    public String mToken;
    public String mOriginalJson;
    public String mSignature;
    public int mPurchaseState;

    public String getSignature() {
        return mSignature;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }
}
