package com.evrania.sdk.sec;

/**
 * AES key of NetworkDataProtection (16 ASCII bytes). A placeholder, like LocalDataProtection's.
 */
public class NetworkDataProtectionKey {

    public static String get() {
        return "YOUR_NET_16B_KEY";
    }
}
