/*
 * Reads the app's signing certificates and hashes each one. getKeyHashes uses SHA and Base64, and
 * getSHA1Print uses SHA1 and a hex string. With several signatures the loop overwrites the result,
 * so only the last certificate's hash is returned. On any exception each method returns the
 * exception's message instead of a hash.
 */
package com.evrania.sdk.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import java.security.MessageDigest;

public class KeystoreUtil {

    public static String getKeyHashes(Context context) {
        String keyHashFb = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // Base64.DEFAULT ends the encoded text with a newline, which stays in the returned
                // value and the log.
                keyHashFb = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Log.i("r2_sdk", "keyhashes => " + keyHashFb);
            }
        } catch (Exception e) {
            keyHashFb = e.getLocalizedMessage();
            e.printStackTrace();
        }
        return keyHashFb;
    }

    public static String getSHA1Print(Context context) {
        String sha1print = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA1");
                md.update(signature.toByteArray());
                sha1print = MessageDigestHelper.toHexString(md.digest());
                Log.i("r2_sdk", "sha1 => " + sha1print);
            }
        } catch (Exception e) {
            sha1print = e.getLocalizedMessage();
            e.printStackTrace();
        }
        return sha1print;
    }
}
