package com.evrania.sdk.common.utils;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Keeps small text files in the app's own files folder (App应用程序文件夹下).
 * The content is stored and read back exactly as given, with nothing trimmed or added.
 */
public class AppFileHelper {

    public static boolean saveContent(Context context, String fileName, String content) {
        if (context == null || R2Checker.isStringNullOrEmpty(fileName) || content == null) {
            return false;
        }
        FileOutputStream out = null;
        try {
            out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            out.write(content.getBytes(StandardCharsets.UTF_8));
            out.flush();
            return true;
        } catch (IOException e) {
            R2Logger.e("AppFileHelper.saveContent exception => " + e);
            return false;
        } finally {
            IOUtil.closeStream(out);
        }
    }

    /** Returns "" when the file is absent or cannot be read. */
    public static String getContent(Context context, String fileName) {
        if (context == null || R2Checker.isStringNullOrEmpty(fileName)
                || !context.getFileStreamPath(fileName).exists()) {
            return "";
        }
        FileInputStream in = null;
        try {
            in = context.openFileInput(fileName);
            return IOUtil.readText(in);
        } catch (IOException e) {
            R2Logger.e("AppFileHelper.getContent exception => " + e);
            return "";
        } finally {
            IOUtil.closeStream(in);
        }
    }

    public static boolean deleteContent(Context context, String fileName) {
        if (context == null || R2Checker.isStringNullOrEmpty(fileName)) {
            return false;
        }
        return context.deleteFile(fileName);
    }
}
