/*
 * Stand-in for the Helpshift SDK's Support api: showFAQs opens a plain FAQ screen that shows the
 * logged-in user and the metadata it was given (nothing before a successful install).
 */
package com.helpshift.support;

import android.app.Activity;
import android.app.AlertDialog;

import com.helpshift.Core;

public class Support {
    private static final Support INSTANCE = new Support();

    public static Support getInstance() {
        return INSTANCE;
    }

    public static void showFAQs(Activity activity, ApiConfig config) {
        if (!Core.isInstalled() || activity == null) {
            Log.e("Helpshift", "showFAQs ignored: not installed or no activity");
            return;
        }
        String text = "User: " + (Core.getLoggedInUser() == null ? "anonymous" : Core.getLoggedInUser())
                + "\nMetadata: " + (config == null ? null : config.customMetadata);
        new AlertDialog.Builder(activity).setTitle("FAQ").setMessage(text)
                .setPositiveButton(android.R.string.ok, null).show();
    }
}
