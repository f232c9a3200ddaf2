package com.evrania.sdk.tppay.callback;

/**
 * Result of the web pay page: the page's code and message, -404 when the player closes the page,
 * -505 when the page's answer cannot be read.
 */
public interface PayCallback {

    void callback(int code, String msg);
}
