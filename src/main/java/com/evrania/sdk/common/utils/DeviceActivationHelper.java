/*
 * Runs a device-activation report once per install and then, when enabled, a second report tied to
 * an ID read from R2AJ. A background thread checks an encrypted marker in an app file. If the
 * marker is absent, it sends an MD5-based flag through R2DeviceActivation and stores the marker on
 * success code "0". It then starts a looper on that same thread, which retries the second report
 * up to three times. The retries share mContext, mHandler, mAttemptCount and isSuccessful on the
 * singleton, and nothing here resets the count or flag between calls.
 */
package com.evrania.sdk.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evrania.sdk.R2DeviceActivation;
import com.evrania.sdk.R2DeviceAdjustActivation;
import com.evrania.sdk.aj.R2AJ;
import com.evrania.sdk.config.R2Constants;
import com.evrania.sdk.entity.response.ResponseData;
import com.evrania.sdk.sec.LocalDataProtection;

public class DeviceActivationHelper {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile DeviceActivationHelper instance;
    private Context mContext;
    private Handler mHandler;
    /**
     * Delay in milliseconds before each retry run, so runs fall about 10 s apart.
     */
    private int TIME = 10 * 1000;
    /**
     * Counts retry runs started, including runs that sent nothing because no ID was available yet.
     */
    private int mAttemptCount = 0;
    private boolean isSuccessful = false;

    public static DeviceActivationHelper getInstance() {
        if (instance == null) {
            synchronized (DeviceActivationHelper.class) {
                if (instance == null) {
                    instance = new DeviceActivationHelper();
                }
            }
        }
        return instance;
    }

    private DeviceActivationHelper() {

    }

    /**
     * if the activation flag has not been sent to the sdk server, this method
     * will do it
     *
     * @param context
     */
    public void sendActivationFlagToSdkServerIfHasNotYet(final Context context) {
        if (context == null) {
            return;
        }
        // Kept in a field because sendAdjustActivation runs later from the handler and has no
        // context parameter.
        mContext = context;
        // Both network calls use executeSync and block, so the work runs on a new thread rather
        // than the caller's.
        new Thread(){
            @Override
            public void run() {
                try {
                    String activationFlag = getActivationFlag(context);

                    String code = "";
                    String msg = "";
                    // Any non-empty stored value counts as "already activated"; null or empty
                    // means the report has not yet succeeded.
                    if (activationFlag == null || "".equals(activationFlag)) {
                        // ----activation is not completed
                        String activationFlagInString = DeviceUtil.generateActivationFlag(context);
                        // ----complete the device activation
                        R2DeviceActivation deviceActivation = new R2DeviceActivation(
                                context,
                                activationFlagInString,
                                null);
                        ResponseData responseData = deviceActivation.executeSync();
                        if (responseData != null) {
                            code = responseData.getCode();
                            // Null code and msg become "" so the "0" comparison and the error log
                            // below never see null.
                            code = code == null ? "" : code;
                            msg = responseData.getMsg();
                            msg = msg == null ? "" : msg;
                        }
                        if ("0".equals(code)) {
                            R2Logger.i("successfully sent the activation flag");
                            // ----save the activation flag
                            saveActivationFlag(context, "ActivationFlagIsSent");
                        } else {
                            R2Logger.e("error = [ code = " + code + ", msg = " + msg + " ] when sending the activation flag");
                        }
                    } else {
                        R2Logger.i("Activation is already complete");
                    }
                } catch (Exception e) {
                    // Failures here are only printed, so the second report below still runs even
                    // if the first one threw.
                    e.printStackTrace();
                }

                if (!R2AJ.isAdjustUsed()) {
                    R2Logger.e("Adjust is not used in this app");
                    return;
                }
                String adjustUid = PreferencesHelper.getAdjustUid(context);
                // A saved uid means the second report already succeeded on an earlier run, so no
                // looper is started.
                if (!TextUtils.isEmpty(adjustUid)) {
                    return;
                }
                // Looper.prepare must come before the Handler is created on this non-main thread.
                // Looper.loop then keeps the thread alive to run the delayed posts, until the chain
                // ends and quits it.
                Looper.prepare();
                // the handler runs on this thread's looper
                mHandler = new Handler(Looper.myLooper());
                // The first retry run fires after TIME, about 10 s, not immediately.
                mHandler.postDelayed(runnable, TIME);
                // Blocks this thread until the runnable calls quit; only then does run() return
                // and the thread end.
                Looper.loop();
            }
        }.start();
    }

    /**
     * Each run either sends one report and reschedules itself, or ends the chain. It always
     * executes on the looper thread made in sendActivationFlagToSdkServerIfHasNotYet.
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // mAttemptCount counts attempts and allows runs while it is 0, 1 or 2. That gives at most
            // three sends, at about 10, 20 and 30 s. The run at 40 s, or the first run after a
            // success, stops the chain.
            if (mAttemptCount <= 2 && !isSuccessful) {
                needLoopFunction();
            } else {
                // Drops any pending post before quitting, so the loop returns and the thread can
                // finish.
                mHandler.removeCallbacks(runnable);
                Looper.myLooper().quit();

            }
        }
    };

    /**
     * Counts the attempt before sending, so a run that finds no ID still uses one of the three
     * tries.
     */
    private void needLoopFunction() {
        mAttemptCount += 1;
        sendAdjustActivation();
        // Reschedules even after a success; the next run sees isSuccessful and stops. Example:
        // success at about 10 s, and the run at about 20 s quits.
        mHandler.postDelayed(runnable, TIME);
    }

    private void sendAdjustActivation() {
        // The ID may still be empty if R2AJ has not produced it yet; in that case this run sends
        // nothing and a later run tries again.
        String adjustUid = R2AJ.getInstance().getAdid();
        if (!TextUtils.isEmpty(adjustUid)) {
            R2Logger.i("successfully get the aj_uid");
        } else {
            return;
        }
        R2DeviceAdjustActivation deviceActivation = new R2DeviceAdjustActivation(mContext, null);
        ResponseData responseData = deviceActivation.executeSync();

        String code = "";
        String msg = "";
        if (responseData != null) {
            code = responseData.getCode();
            code = code == null ? "" : code;
            msg = responseData.getMsg();
            msg = msg == null ? "" : msg;
        }
        if ("0".equals(code)) {
            R2Logger.i("successfully sent the adjust activation flag");
            // ----save the adjust uid
            PreferencesHelper.saveAdjustUid(mContext, adjustUid);
            isSuccessful = true;
        } else {
            R2Logger.e("error = [ code = " + code + ", msg = " + msg + " ] when sending the adjust activation flag");
        }

    }

    /**
     * get the activation flag
     */
    private String getActivationFlag(Context context) {
        R2Logger.i("getActivationFlag() called");
        String activationFlag = null;

        // ----get the local-saved activation flag from the app file
        try {
            // Decryption happens inside; a missing or empty file content comes back as null.
            activationFlag = getActivationFlagFromAppFile(context);
            if (activationFlag == null || "".equals(activationFlag)) {
                R2Logger.e("cannot find the activation flag in the app file");
            } else {
                R2Logger.i("find the activation flag in the app file");
                return activationFlag;
            }
        } catch (Exception e) {
            e.printStackTrace();
            activationFlag = null;
        }

        // Reached only when nothing usable was found, returning null or the empty value read.
        return activationFlag;
    }

    /**
     * save the activation flag
     */
    private void saveActivationFlag(Context context, String activationFlag) {
        R2Logger.i("saveActivationFlag() called");
        if (saveActivationFlagToAppFile(context, activationFlag)) {
            R2Logger.i("ActivationFlag is saved in the app file");
        } else {
            R2Logger.i("ActivationFlag  save failed in the app file");
        }
    }

    /**
     * save the activation flag in the app file
     */
    private boolean saveActivationFlagToAppFile(Context context,
                                                String activationFlag) {
        boolean result = false;
        // An empty or null flag is never written, and the method returns false.
        if (R2Checker.isStringNotNullAndEmpty(activationFlag)) {
            R2Logger.i("save the activation flag in the app file");
            result = AppFileHelper.saveContent(context,
                    R2Constants.getActivationFlagSaveName(),
                    encryptActivationFlag(activationFlag));
        }
        return result;
    }

    /**
     * get the activation flag in the app file
     */
    private String getActivationFlagFromAppFile(Context context) {
        // The content is stored Base64-encrypted under a name from R2Constants, and
        // decryptActivationFlag reverses encryptActivationFlag.
        String encryptedActivationFlag = AppFileHelper.getContent(context,
                R2Constants.getActivationFlagSaveName());
        return decryptActivationFlag(encryptedActivationFlag);
    }

    private String encryptActivationFlag(String activationFlag) {
        if (activationFlag == null || "".equals(activationFlag)) {
            // Empty input maps to null, so an empty value is never written or decrypted.
            return null;
        }
        return (new LocalDataProtection()).encrypt_base64(activationFlag);
    }

    private String decryptActivationFlag(String activationFlag) {
        if (activationFlag == null || "".equals(activationFlag)) {
            return null;
        }
        return (new LocalDataProtection()).decrypt_base64(activationFlag);
    }

}
