package com.evrania.sdk.google.games.callback;

import com.evrania.sdk.google.games.entity.GoogleGamesError;

/**
 * Result of an R2GoogleGamesApi sign-in, delivered on the main thread.
 */
public interface GoogleGamesCallback<T> {

    void onSuccess(T result);

    void onError(GoogleGamesError error);

    void onCancel();
}
