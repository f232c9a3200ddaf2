package com.evrania.sdk.callbacks;

import com.evrania.sdk.entity.R2Error;

/**
 * Description : SDK请求的结果回调
 *
 * @param <T> 成功时返回的数据类型
 */
public interface R2Callback<T> {

    void onSuccess(T result);

    void onCancel();

    void onError(R2Error error);
}
