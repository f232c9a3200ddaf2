/*
 * Lists the account-server endpoints, each constant holding a path relative to the R2_API_URL
 * base.
 */
package com.evrania.sdk.config;

import android.content.Context;

/**
 * Description : 账号接口地址, 基础地址来自manifest的meta-data R2_API_URL
 */
public enum R2RequestURL {

    LOGIN("user/login"),
    WEB_LOGIN("user/webLogin"),
    GAME_LOGIN("game/login"),
    GAME_CREATE_ROLE("game/createRole"),
    GAME_ROLE_LIST("game/roleList"),
    QUERY_IDS_RELATIONSHIP("user/queryIds"),
    BIND_THIRD_PARTY_UID_TO_R2_UID("user/bind"),
    UNBIND_THIRD_PARTY_UID_TO_R2_UID("user/unbind"),
    DEVICE_ACTIVATION("device/activation"),
    DEVICE_ADJUST_ACTIVATION("device/adjustActivation");

    private final String path;

    R2RequestURL(String path) {
        this.path = path;
    }

    public String getUrl(Context context) {
        // Resolved at call time: LOGIN becomes the base plus "user/login", or "user/login" alone
        // when the base is unset.
        return R2Constants.getBaseUrl(context, R2Constants.META_API_URL) + path;
    }
}
