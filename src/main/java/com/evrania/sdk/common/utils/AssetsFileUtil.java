package com.evrania.sdk.common.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class AssetsFileUtil {

    /** The whole asset as UTF-8 text, "" when there is no such asset. */
    public static String readContent(Context context, String assetName) {
        InputStream in = null;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            in = context.getAssets().open(assetName);
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, len);
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            R2Logger.e("AssetsFileUtil.readContent(" + assetName + ") exception => " + e);
            return "";
        } finally {
            IOUtil.closeStream(in);
        }
    }
}
