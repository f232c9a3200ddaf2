package com.evrania.sdk.facebook.entity;

/**
 * A Facebook friend of the signed-in user who has played this game.
 */
public class FbFriendInGame {

    private final String userId;
    private final String name;

    public FbFriendInGame(String userId, String name) {
        this.userId = userId;
        this.name = name;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }
}
