/*
 * Bridges the Unity player to the R2SDK account and tracking library through static methods. Init
 * sets up the SDK, its Facebook part and the track API against XYApplication.Instance, so the
 * application's onCreate must have run first. OnResume and OnPause forward activity lifecycle
 * events to the track API. The login and link methods run against UnityPlayer.currentActivity and
 * turn SDK callbacks into calls on the R2LoginCallBack and IR2LinkThirdAccountCallBack interfaces,
 * while the tracking methods forward events. No state is held here; each call reads the two static
 * references at the moment it runs.
 */
package com.unity3d.player;

import android.util.Log;

import com.evrania.sdk.R2SDK;
import com.evrania.sdk.acct.AcctConstants;
import com.evrania.sdk.callbacks.R2Callback;
import com.evrania.sdk.entity.R2Error;
import com.evrania.sdk.entity.response.ResponseBindThirdPartyUidData;
import com.evrania.sdk.entity.response.ResponseGameLoginData;
import com.evrania.sdk.entity.response.ResponseLoginData;
import com.evrania.sdk.r2api.callback.R2APICallback;
import com.evrania.sdk.track.R2TrackApi;
import com.evrania.sdk.track.TrackEvent;

import java.util.HashMap;
import java.util.Map;

public class RTwoSdk {
    
    public static void Init() {
        R2SDK.initApp(XYApplication.Instance);
        R2SDK.doFbInit(XYApplication.Instance);
        // r2_track SDK 初始化
        R2TrackApi.getInstance().init(XYApplication.Instance, null);
    }
    
    public static void OnResume() {
        // A new empty TrackEvent is passed on every resume and pause, so no event data carries
        // over from one call to the next.
        R2TrackApi.getInstance().onResume(UnityPlayer.currentActivity, new TrackEvent());
    }
    
    public static void OnPause() {
        R2TrackApi.getInstance().onPause(UnityPlayer.currentActivity, new TrackEvent());
    }
    
    /**
     * Asks the SDK whether a stored login token exists; a caller can use this to choose
     * LoginWithToken over LoginWithNewThirdPartyUid.
     */
    public static boolean IsTokenExists() {
        return R2SDK.isTokenExists(XYApplication.Instance);
    }
    
    /**
     * 通过 TOKEN 登录
     */
    public static void LoginWithToken(final R2LoginCallBack r2LoginCallBack) {
        // Each of the three SDK outcomes maps to exactly one R2LoginCallBack method.
        R2SDK.loginWithToken(UnityPlayer.currentActivity, new R2Callback<ResponseLoginData>() {
            @Override
            public void onSuccess(ResponseLoginData responseLoginData) {
                // The uid, timestamp and sign are forwarded as given, so any check of the sign is
                // left to whoever receives them.
                String r2Uid = responseLoginData.getR2Uid();
                String timeStamp = responseLoginData.getTimestamp();
                String sign = responseLoginData.getSign();
                Log.d("r2Uid", r2Uid);
                r2LoginCallBack.OnLoginSuccess(r2Uid, timeStamp, sign);
            }
            
            @Override
            public void onCancel() {
                r2LoginCallBack.OnLoginCancel();
            }
            
            @Override
            public void onError(R2Error error) {
                
                // Only the error's description reaches the caller; the R2Error object itself is
                // not passed on.
                Log.d("onError", error.getDesc());
                r2LoginCallBack.OnLoginFail(error.getDesc());
            }
        });
        
    }
    
    /**
     * 通过第三方平台登录
     */
    public static void LoginWithNewThirdPartyUid(String platform, final R2LoginCallBack r2LoginCallBack) {
        // Uses the same callback mapping as LoginWithToken, but the SDK logs in through the
        // platform string, which is passed through unchanged.
        R2SDK.loginWithNewThirdPartyUid(UnityPlayer.currentActivity, platform, new R2Callback<ResponseLoginData>() {
            @Override
            public void onSuccess(ResponseLoginData responseLoginData) {
                String r2Uid = responseLoginData.getR2Uid();
                String timeStamp = responseLoginData.getTimestamp();
                String sign = responseLoginData.getSign();
                Log.d("r2Uid", r2Uid);
                r2LoginCallBack.OnLoginSuccess(r2Uid, timeStamp, sign);
            }
            
            @Override
            public void onCancel() {
                r2LoginCallBack.OnLoginCancel();
            }
            
            @Override
            public void onError(R2Error error) {
                Log.d("onError", error.getDesc());
                r2LoginCallBack.OnLoginFail(error.getDesc());
            }
            
            
        });
    }
    
    /**
     * 绑定第三方帐号
     */
    public static void LinkThirdAccount(String platform, String thirdUid, final IR2LinkThirdAccountCallBack linkThirdAccountCallBack) {
        // The SDK call takes the third-party uid before the platform, the reverse of this method's
        // parameter order. The response data is never read, and only the error code decides the
        // outcome.
        R2SDK.bindWithNewThirdPartyUid(UnityPlayer.currentActivity, thirdUid, platform, new R2APICallback<ResponseBindThirdPartyUidData>() {

            @Override
            public void onCompleted(int errorCode, String desc, ResponseBindThirdPartyUidData responseBindThirdPartyUidData) {

                //errorCode 的值可以在错误码表中查询
                if (AcctConstants.RESPONSE_OK == errorCode) {
                    linkThirdAccountCallBack.OnSuccess();
                } else {
                    // Any code other than RESPONSE_OK counts as a failure and forwards the SDK's
                    // description text.
                    linkThirdAccountCallBack.OnFail(desc);
                }

            }
        });
    }
    
    /**
     * 游戏的角色登入调用
     */
    public static void GameRoleAccountLogin(String serverid, String roleid, String rolename, String gameserverid, String accounttype, boolean sendToCp) {
        // The empty string fills an SDK parameter that this method does not expose, and sendToCp
        // is passed straight through. All three callbacks are empty, so the caller gets no result
        // from this call.
        R2SDK.gameRoleAccountLogin(UnityPlayer.currentActivity, serverid, roleid, rolename, gameserverid, accounttype, "", sendToCp,
                new R2Callback<ResponseGameLoginData>() {
                    @Override
                    public void onError(R2Error r2Error) {
                    
                    }
                    
                    @Override
                    public void onSuccess(ResponseGameLoginData responseGameLoginData) {
                    
                    }
                    
                    @Override
                    public void onCancel() {
                    
                    }
                });
    }
    
    /**
     * cp 接收事件
     * eventName: 埋点事件名称
     * params: 键值对数据集合
     * token: 验证key
     */
    public static void TrackCPEvent(String eventName, HashMap<String, String> params, String token) {
        // Uses the application context rather than UnityPlayer.currentActivity.
        R2SDK.trackCPEvent(XYApplication.Instance, eventName, params, token);
    }
    
    /**
     * fusion 特殊事件上报
     * eventId: 事件id，可用于事件筛选
     * eventName: 事件名称，可用于事件筛选事件参数，以key-value形式存在，key可用于参数筛选，value不可做事件区分
     * params: 键值对数据集合
     * skipIdAndName: 是否不上传 idd 和 name
     */
    public static void TrackFusionEvent(String eventId, String eventName, HashMap<String, String> params, boolean skipIdAndName) {
        TrackEvent event = new TrackEvent();
        
        // When skipIdAndName is true, the event carries only the parameters, and its id and name
        // stay unset.
        if (!skipIdAndName) {
            event.setId(eventId);
            event.setName(eventName);
        }
        
        // Every map entry becomes an event parameter; for example, {"level":"3"} yields one
        // parameter, level=3. A null map throws NullPointerException here, before anything is
        // sent.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            event.setParam(entry.getKey(), entry.getValue());
        }
        
        R2SDK.trackFusionEvent(XYApplication.Instance, event, false);
    }
    
}
