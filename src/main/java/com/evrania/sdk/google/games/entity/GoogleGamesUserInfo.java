package com.evrania.sdk.google.games.entity;

/**
 * The Google Play Games player who signed in.
 */
public class GoogleGamesUserInfo {

    private final String userId;

    public GoogleGamesUserInfo(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
