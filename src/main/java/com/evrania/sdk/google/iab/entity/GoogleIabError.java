package com.evrania.sdk.google.iab.entity;

/**
 * An error of the Google in-app billing flow: a billing response code or an SDK code, and its text.
 */
public class GoogleIabError {

    private int code;
    private String description;

    public GoogleIabError(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "GoogleIabError{code=" + code + ", description='" + description + "'}";
    }
}
