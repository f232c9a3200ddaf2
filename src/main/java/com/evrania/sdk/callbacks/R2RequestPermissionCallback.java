package com.evrania.sdk.callbacks;

/**
 * Result of a runtime permission request (R2SDK.requestExternalStoragePermission).
 */
public interface R2RequestPermissionCallback {

    /**
     * @param permissions the permissions that were granted
     */
    void onGranted(String[] permissions);

    /**
     * The player refused, or left the settings screen without granting.
     */
    void onDenied();
}
