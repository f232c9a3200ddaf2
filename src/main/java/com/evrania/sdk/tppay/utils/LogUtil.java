package com.evrania.sdk.tppay.utils;

import com.evrania.sdk.common.utils.R2Logger;

/**
 * Logging of the web pay module, through the SDK's logger.
 */
public class LogUtil {

    public static void d(String msg) {
        R2Logger.d(msg);
    }
}
