/*
 * Wraps the Helpshift support SDK. Init registers the Support API with Core and installs it
 * against XYApplication.Instance, so it needs the application's onCreate to have run first. Login
 * attaches a user identified by the uid, and ShowHelpShiftPanel opens the FAQ screen on the
 * current Unity activity with custom metadata. The other two calls go through the SDK that Init
 * installs.
 */
package com.unity3d.player;

import com.helpshift.Core;
import com.helpshift.HelpshiftUser;
import com.helpshift.InstallConfig;
import com.helpshift.exceptions.InstallException;
import com.helpshift.support.ApiConfig;
import com.helpshift.support.Log;
import com.helpshift.support.Metadata;
import com.helpshift.support.Support;

import java.util.HashMap;

public class R2HelpShift {
    
    /**
     * 初始化 HelpShift
     *
     * @param appId
     * @param domain
     * @param apiKey
     */
    public static void Init(String appId, String domain, String apiKey) {
        
        // First we create the configuration options for Helpshift
        InstallConfig installConfig = new InstallConfig.Builder().setEnableLogging(true).build();
        
        // Next initialize the SDK core with the Support API
        Core.init(Support.getInstance());
        try {
            Core.install(XYApplication.Instance, appId, domain, apiKey, installConfig);
            
            Log.i("r2_helpshift", "--- Helpshift Init Done Successfully ---");
        } catch (InstallException ex) {
            // An install failure is caught and only logged, so Init returns normally either way.
            ex.printStackTrace();
            Log.e("r2_helpshift", "Helpshift Initialization Exception:" + ex.getLocalizedMessage());
        }
        
    }
    
    public static void Login(String r2uid, String name) {
        Core.login(
                new HelpshiftUser.Builder(r2uid, null)
                        .setName(name)
                        .build());
        
    }
    
    public static void ShowHelpShiftPanel(String[] kvs, HashMap<String, Object> metadata) {
        // The metadata map and the kvs array together form the custom metadata that the FAQ
        // screen's config carries.
        Metadata cmeta = new Metadata(metadata, kvs);
        ApiConfig cfgApi = new ApiConfig.Builder().setCustomMetadata(cmeta).build();
        
        Support.showFAQs(UnityPlayer.currentActivity, cfgApi);
    }
    
}
