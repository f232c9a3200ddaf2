package com.evrania.sdk.r2api.ad;

/**
 * Result of R2SDK.showAdImage. Exactly one of the two methods is called, on the main thread.
 */
public interface R2AdCallback {

    /**
     * The ad image was shown and the player closed it.
     *
     * @param linkOpened true when the player tapped the image and its link was opened
     */
    void onAdClosed(boolean linkOpened);

    /**
     * No ad image was shown: the server has none, it was shown in the last 24 hours, or it
     * could not be loaded.
     */
    void onAdNotShown(String reason);
}
