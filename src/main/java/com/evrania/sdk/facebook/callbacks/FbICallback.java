package com.evrania.sdk.facebook.callbacks;

import com.evrania.sdk.facebook.entity.FbError;

/**
 * Result of an R2FacebookApi call, delivered on the main thread.
 */
public interface FbICallback<T> {

    void onSuccess(T result);

    void onError(FbError error);

    void onCancel();
}
