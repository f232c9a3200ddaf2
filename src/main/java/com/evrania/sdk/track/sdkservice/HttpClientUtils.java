/*
 * Sends form-encoded POST bodies on a shared pool of daemon threads and reports the reply text or
 * the failure to an R2Callback. post queues the work, and doPost opens the connection, writes the
 * UTF-8 body, rejects any status other than 200 and reads the whole reply. Any exception, a
 * non-200 status included, reaches onError with code "-1".
 */
package com.evrania.sdk.track.sdkservice;

import com.evrania.sdk.callbacks.R2Callback;
import com.evrania.sdk.common.utils.R2Logger;
import com.evrania.sdk.entity.R2Error;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Form posts of track events on a worker thread. The callback runs on that thread, so callers need
 * no Looper. It does not report its own failures as http_fail events (that would loop while the
 * track server is down).
 */
public class HttpClientUtils {
    /**
     * A cached pool makes threads as needed and reuses idle ones. Daemon threads do not keep the
     * process alive when only they remain.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "r2-track-http");
        t.setDaemon(true);
        return t;
    });

    public static void post(final String url, final String body, final R2Callback<String> callback) {
        EXECUTOR.execute(() -> {
            String result;
            try {
                result = doPost(url, body);
            } catch (Exception e) {
                R2Logger.e("HttpClientUtils post " + url + " failed: " + e);
                // Concatenating with the empty string turns a null exception message into the text
                // "null" rather than passing null on.
                callback.onError(new R2Error("-1", "" + e.getMessage()));
                return;
            }
            // onSuccess is called outside the try, so an exception thrown by the callback itself
            // is not reported again as onError.
            callback.onSuccess(result);
        });
    }

    private static String doPost(String url, String body) throws Exception {
        R2Logger.d("HttpClientUtils post " + url + " : " + body);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(15 * 1000);
            connection.setReadTimeout(15 * 1000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream os = connection.getOutputStream();
            os.write(body.getBytes("utf-8"));
            os.close();
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                // Every code other than 200, other 2xx codes included, is thrown here so that it
                // reaches the caller through onError.
                throw new java.io.IOException("http code " + code);
            }
            InputStream is = connection.getInputStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len;
            while ((len = is.read(buf)) > 0) {
                baos.write(buf, 0, len);
            }
            is.close();
            return new String(baos.toByteArray(), "utf-8");
        } finally {
            connection.disconnect();
        }
    }
}
