package com.evrania.sdk.common.utils;

import java.io.Closeable;
import java.io.IOException;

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
}
