package com.evrania.sdk.common.utils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class IOUtil {
    /** Closes the stream if there is one; a failure to close is only logged. */
    public static void closeStream(Closeable stream) {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (IOException e) {
            R2Logger.e("IOUtil.closeStream exception => " + e);
        }
    }

    /** The rest of the stream as UTF-8 text; the caller closes the stream. */
    public static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, len);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
