/*
 * Stand-in for the Helpshift support-desk SDK's Core (com.helpshift.Core; the served package lacks
 * HelpshiftUser and login(HelpshiftUser)): keeps the api provider, the install keys and the
 * logged-in user in memory. Arguments come in the order R2HelpShift passes them.
 */
package com.helpshift;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.helpshift.exceptions.InstallException;
import com.helpshift.support.Support;

public class Core {
    private static final String TAG = "Helpshift";
    private static Support provider;
    private static String installedAppId;
    private static HelpshiftUser user;

    public static void init(Support apiProvider) {
        provider = apiProvider;
    }

    /**
     * Refuses a missing api provider and empty keys.
     */
    public static void install(Application application, String appId, String domain, String apiKey, InstallConfig config) throws InstallException {
        if (provider == null) {
            throw new InstallException("Core.init must be called before install");
        }
        if (application == null || TextUtils.isEmpty(appId) || TextUtils.isEmpty(domain) || TextUtils.isEmpty(apiKey)) {
            throw new InstallException("install needs an application, an app id, a domain and an api key");
        }
        installedAppId = appId;
        if (config != null && config.isLoggingEnabled()) {
            Log.i(TAG, "installed app " + appId + " on " + domain);
        }
    }

    /**
     * Ignored (logged) before a successful install or without a user identifier.
     */
    public static void login(HelpshiftUser helpshiftUser) {
        if (installedAppId == null || helpshiftUser == null || TextUtils.isEmpty(helpshiftUser.getIdentifier())) {
            Log.e(TAG, "login ignored: not installed or no user identifier");
            return;
        }
        user = helpshiftUser;
    }

    public static boolean isInstalled() {
        return installedAppId != null;
    }

    public static HelpshiftUser getLoggedInUser() {
        return user;
    }
}
