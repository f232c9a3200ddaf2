/*
 * Receives the outcome of each RTwoSdk login call; success passes the SDK's uid, timestamp and
 * sign unchanged.
 */
package com.unity3d.player;

public interface R2LoginCallBack {

    /**
     * 登录成功回调
     *
     */
    void OnLoginSuccess(String r2_uid, String timestamp, String sign);

    /**
     * 登录取消回调
     *
     */
    void OnLoginCancel();

    /**
     * 登录失败回调
     * errorMessage 错误信息
     */
    void OnLoginFail(String errorMessage);
}
