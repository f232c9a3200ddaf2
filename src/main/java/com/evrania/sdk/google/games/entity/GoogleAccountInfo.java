package com.evrania.sdk.google.games.entity;

/**
 * The Google account that signed in.
 */
public class GoogleAccountInfo {

    private final String uid;

    public GoogleAccountInfo(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
