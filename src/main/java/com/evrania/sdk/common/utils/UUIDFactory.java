package com.evrania.sdk.common.utils;

import java.util.UUID;

public class UUIDFactory {

    /** A new random id, used for the device flag when the device has no ANDROID_ID. */
    public static String generateUUID() {
        return UUID.randomUUID().toString();
    }
}
