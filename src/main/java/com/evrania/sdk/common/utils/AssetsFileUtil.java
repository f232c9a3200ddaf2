/*
 * Reads a bundled asset file whole as UTF-8 text, turning any read failure into an empty string
 * after logging it.
 */
package com.evrania.sdk.common.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class AssetsFileUtil {

    /** The whole asset as UTF-8 text, "" when there is no such asset. */
    public static String readContent(Context context, String assetName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(assetName);
            return IOUtil.readText(in);
        } catch (IOException e) {
            R2Logger.e("AssetsFileUtil.readContent(" + assetName + ") exception => " + e);
            return "";
        } finally {
            // Runs on success and failure; closeStream skips the null left when open fails.
            IOUtil.closeStream(in);
        }
    }
}
