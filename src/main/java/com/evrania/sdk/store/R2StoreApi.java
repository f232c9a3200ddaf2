/*
 * Forwards store operations (setup, activity resume and pause, login, pay and exit) to an
 * implementation class chosen at runtime from a JSON asset file. One lazily created object holds
 * the current implementation. Each public call first runs getApiInstance, which reuses that
 * implementation or rebuilds it from the config by reflection. The call is then forwarded inside a
 * try block, so exceptions are printed rather than thrown. When no implementation can be built,
 * the call does nothing and the callback is never invoked.
 */
package com.evrania.sdk.store;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.evrania.sdk.callbacks.R2Callback;
import com.evrania.sdk.common.utils.AssetsFileUtil;
import com.evrania.sdk.common.utils.R2Logger;
import com.evrania.sdk.common.utils.R2ReflectHelper;
import com.evrania.sdk.entity.response.ResponseLoginData;

import org.json.JSONObject;

public class R2StoreApi implements StoreApiInterface{

  /**
   * Asset whose "api_class" entry names the implementation. The whole parsed object is also handed
   * to that class's constructor.
   */
  private static final String R2_SDK_STORE_CONFIG_FILE_NAME = "r2sdkstoreconfig.json";
  /**
   * Prepended to api_class to form the fully qualified class name.
   */
  private static final String _API_PREFIX_ = "com.evrania.sdk";

  /**
   * Current delegate, shared by all calls and replaced whenever it is null or reports itself
   * unavailable.
   */
  private StoreApiInterface api = null;

  private static volatile R2StoreApi instance;

  /**
   * Double-checked locking on the volatile field, so threads racing here still end up with a
   * single object.
   */
  public static R2StoreApi getInstance(){
    if(instance == null){
      synchronized(R2StoreApi.class){
        if(instance == null){
          instance = new R2StoreApi();
        }
      }
    }
    return instance;
  }

  private R2StoreApi(){
    
  }

  private StoreApiInterface getApiInstance(Context context){
    // The config is read and the class is instantiated again only when there is no delegate or
    // isAvailable returns false for this context. Otherwise the cached one is returned.
    if(api == null || !api.isAvailable(context)){
      String store_config_data = AssetsFileUtil.readContent(context, R2_SDK_STORE_CONFIG_FILE_NAME);
      if(!TextUtils.isEmpty(store_config_data)){
        R2Logger.i("store_config_data => " + store_config_data);
        try{
          JSONObject json = new JSONObject(store_config_data);
          if(json.length() > 0){
            String apiClassName = json.optString("api_class", "");
            if(!TextUtils.isEmpty(apiClassName)){
              // For example, an api_class of "store.DemoApi" gives
              // "com.evrania.sdk.store.DemoApi".
              String name = _API_PREFIX_ + "." + apiClassName;
              // The target class needs a constructor taking (Context, JSONObject). A null result
              // leaves api as it was, which may still be the unavailable delegate.
              Object api_obj = R2ReflectHelper.getInstance(name, new Class[]{Context.class, JSONObject.class}, new Object[]{context, json});
              if(api_obj != null){
                R2Logger.i("=> [ store api(" + apiClassName + ") is created ]");
                // If the class does not implement StoreApiInterface, the cast throws, and the
                // catch below resets api to null.
                api = (StoreApiInterface) api_obj;
              }
            }
          }
        }catch(Exception e){
          R2Logger.e("getApiInstance exception: " + e);
          e.printStackTrace();
          // Any JSON or creation failure clears the delegate, so the next call tries to build it
          // again.
          api = null;
        }

      }else{
        R2Logger.e("store_config_data is null(empty)");
      }

    }

    if(api == null){
      R2Logger.e("------ Failed To Create The Store Api Instance -----");
    }

    return api;
  }

  /**
   * sdk初始化 - 必须
   * @param context 上下文對象
   * @param config sdk配置对象
   */
  public void init(Context context, JSONObject config){
    // Here the given context is used both to locate the delegate and to initialise it.
    StoreApiInterface api_obj = getApiInstance(context);
    if(api_obj != null){
      try{
        R2Logger.i("R2StoreApi.init(...) called, calling thread => "+Thread.currentThread().getId());
        api_obj.init(context, config);
      }catch(Exception e){
        e.printStackTrace();
      }
    }
  }

  /**
   * activity onResume - 必须
   * @param activity 執行 login, pay, exit 的activity
   */
  public void onResume(Activity activity){
    // The delegate is looked up with the activity's base context, while the activity itself is
    // what gets forwarded.
    StoreApiInterface api_obj = getApiInstance(activity.getBaseContext());
    if(api_obj != null){
      try{
        R2Logger.i("R2StoreApi.onResume(...) called, calling thread => "+Thread.currentThread().getId());
        api_obj.onResume(activity);
      }catch(Exception e){
        e.printStackTrace();
      }
    }
  }

  /**
   * activity onPause - 必须
   * @param activity 執行 login, pay, exit 的activity
   */
  public void onPause(Activity activity){
    StoreApiInterface api_obj = getApiInstance(activity.getBaseContext());
    if(api_obj != null){
      try{
        R2Logger.i("R2StoreApi.onPause(...) called, calling thread => "+Thread.currentThread().getId());
        api_obj.onPause(activity);
      }catch(Exception e){
        e.printStackTrace();
      }
    }
  }

  /**
   * 登入
   * @param activity 執行login的activity
   * @param params 登入輔助參數，可為null
   * @param callback 登入結果回調接口
   */
  public void login(Activity activity, JSONObject params, R2Callback<ResponseLoginData> callback){
    StoreApiInterface api_obj = getApiInstance(activity.getBaseContext());
    if(api_obj != null){
      try{
        R2Logger.i("R2StoreApi.login(...) called, calling thread => "+Thread.currentThread().getId());
        api_obj.login(activity, params, callback);
      }catch(Exception e){
        e.printStackTrace();
      }
    }
  }

  /**
   * 支付
   * @param activity 執行pay的activity
   * @param payReqEntity 所需支付参数对象
   * @param callback 支付結果回調接口
   */
  public void pay(Activity activity, PayReqEntity payReqEntity, R2Callback<PayRespEntity> callback){
    StoreApiInterface api_obj = getApiInstance(activity.getBaseContext());
    if(api_obj != null){
      try{
        R2Logger.i("R2StoreApi.pay(...) called, calling thread => "+Thread.currentThread().getId());
        // toString runs inside the try, so a null payReqEntity throws, is caught, and the payment
        // is never forwarded.
        R2Logger.i("payReqEntity => "+payReqEntity.toString());
        api_obj.pay(activity, payReqEntity, callback);
      }catch(Exception e){
        e.printStackTrace();
      }
    }
  }

  /**
   * 退出結束
   * @param activity 執行exit的activity
   * @param params 辅助参数
   * @param callback 退出結束回調接口
   */
  public void exit(Activity activity, JSONObject params, R2Callback<String> callback){
    StoreApiInterface api_obj = getApiInstance(activity.getBaseContext());
    if(api_obj != null){
      try{
        R2Logger.i("R2StoreApi.exit(...) called, calling thread => "+Thread.currentThread().getId());
        api_obj.exit(activity, params, callback);
      }catch(Exception e){
        e.printStackTrace();
      }
    }
  }

  @Override
  public boolean isAvailable(Context context){
    // Always true for this wrapper itself. getApiInstance only asks the delegate whether it is
    // available.
    return true;
  }

}
