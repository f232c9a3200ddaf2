package com.evrania.sdk.facebook.entity;

/**
 * The Facebook user who signed in.
 */
public class FbUserInfo {

    private final String userId;

    public FbUserInfo(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
