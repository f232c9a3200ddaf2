package com.evrania.sdk.common.utils;

/**
 * String checks used all over the SDK.
 */
public class R2Checker {
    /** True when the string has content. */
    public static boolean isStringNotNullAndEmpty(String str) {
        return !isStringNullOrEmpty(str);
    }

    /** True when the string is null or "". */
    public static boolean isStringNullOrEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
