package com.evrania.sdk.google.iab.callbacks;

import com.evrania.sdk.google.iab.entity.GoogleIabError;

/**
 * Result of a Google in-app billing call: exactly one of the three methods is called.
 */
public interface GoogleIabCallback<T> {

    void onSuccess(T result);

    void onError(GoogleIabError error);

    void onCancel();
}
