package com.unity3d.player;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;

public class R2Adjust {
    
    /**
     * Reads XYApplication.Instance, so call only after the application's onCreate and before any
     * tracking call.
     */
    public static void Init(String appToken, boolean isSandbox)
    {
        String environment = isSandbox ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION;
        AdjustConfig config = new AdjustConfig(XYApplication.Instance,  appToken, environment);
        Adjust.onCreate(config);
    }
    
    /**
     * Call OnPause and OnResume from the activity lifecycle so Adjust can track sessions.
     */
    public static void OnPause()
    {
        Adjust.onPause();
    }
    public static void OnResume()
    {
        Adjust.onResume();
    }
    /**
     * 用于没有钱的 Event tracker
     * @param eventName Adjust 后台注册的 上报时间，e.g: aasdsj
     */
    public static void TrackEvent(String eventName)
    {
        AdjustEvent event = new AdjustEvent(eventName);
        Adjust.trackEvent(event);
    }
    
    /**
     *
     * @param eventName Adjust 后台注册的 上报时间，e.g: aasdsj
     * @param revenue 购买金额
     * @param currency 购买币种
     * @param uid 用户id R2返回的 r2_uid
     */
    public static void TrackPay(String eventName, double revenue, String currency, String uid)
    {
        AdjustEvent event = new AdjustEvent(eventName);
        event.setRevenue(revenue, currency);
        event.addCallbackParameter("uid", uid);
        Adjust.trackEvent(event);
    }
    
}
