/*
 * Result callback for RTwoSdk.LinkThirdAccount: success, or failure with the SDK's description.
 */
package com.unity3d.player;

public interface IR2LinkThirdAccountCallBack {

    /**
     * 成功
     *
     */
    void OnSuccess();

    /**
     * 失败
     * errorMessage 错误信息
     */
    void OnFail(String errorMessage);
}
