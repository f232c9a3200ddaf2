/*
 * Places an order with the SDK server before a purchase, showing a loading dialog while the
 * request runs on a worker thread. The worker posts the raw reply to InternalHandler, which
 * dismisses the dialog, parses the reply and gives the callback either the server's cno or a
 * GoogleIabError. Cancelling the dialog sets a flag and calls onCancel at once. The worker then
 * tags its message, and the handler drops any reply tagged that way.
 */
package com.evrania.sdk.google.iab;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.evrania.sdk.google.iab.callbacks.GoogleIabCallback;
import com.evrania.sdk.google.iab.entity.GoogleIabError;
import com.evrania.sdk.google.iab.entity.R2PlaceOrder;
import com.evrania.sdk.google.iab.utils.GoogleIabLogger;
import com.evrania.sdk.widget.R2LoadingView;
import com.evrania.sdk.network.NetworkService;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaceOrderHelper {

    private R2PlaceOrder mPlaceOrder;

    /**
     * Created in the constructor and so bound to that thread's Looper; the constructor must run on
     * a thread that has one, and the callbacks run there.
     */
    private InternalHandler mInternalHandler;

    private R2LoadingView mR2LoadingView;

    /**
     * Volatile because the cancel listener writes it while the worker thread reads it.
     */
    private volatile boolean isLoadingViewCancelled;

    /**
     * The handler acts only on FINISH_FLAG; CANCEL_FLAG replies are ignored.
     */
    private static final int CANCEL_FLAG = -1;
    private static final int FINISH_FLAG = 1;

    private volatile GoogleIabCallback<String> mPlaceOrderCallback;

    private Activity mAct;

    public PlaceOrderHelper(Activity act, R2PlaceOrder placeOrder) {
        this.mPlaceOrder = placeOrder;
        this.mInternalHandler = new InternalHandler();
        this.mAct = act;
    }

    public void placeOrderToSDKServer(GoogleIabCallback<String> callback) {
        GoogleIabLogger.d("placeOrderToSDKServer is called");
        // Must come before setR2LoadingView below, or the handler would keep an old or null dialog
        // and could not dismiss this one.
        showLoading();
        this.mPlaceOrderCallback = callback;
        this.mInternalHandler.setPlaceOrderCallback(this.mPlaceOrderCallback);
        this.mInternalHandler.setR2LoadingView(this.mR2LoadingView);

        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                String resp = NetworkService.sendRequest(mPlaceOrder);

                Message msg = new Message();
                msg.obj = resp;

                // The flag is read only after the request returns, so a cancel at any point during
                // the request marks the reply as cancelled.
                if (isLoadingViewCancelled) {
                    GoogleIabLogger.e("play has cancelled the place order process");
                    msg.what = CANCEL_FLAG;
                } else {
                    msg.what = FINISH_FLAG;
                }
                mInternalHandler.sendMessage(msg);
            }
        });
        mThread.start();
    }

    private void showLoading() {
        mR2LoadingView = new R2LoadingView(this.mAct);
        mR2LoadingView.setCanceledOnTouchOutside(false);
        mR2LoadingView.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                isLoadingViewCancelled = true;
                if (null != mPlaceOrderCallback) {
                    mPlaceOrderCallback.onCancel();
                }
            }
        });
        // Reset before showing, so a second order on the same helper does not start out cancelled.
        isLoadingViewCancelled = false;
        mR2LoadingView.show();
    }

    /**
     * Static, so it holds no reference to the outer helper and gets the callback and dialog
     * through its setters.
     */
    private static class InternalHandler extends Handler {

        private GoogleIabCallback<String> placeOrderCallback;

        private R2LoadingView r2LoadingView;

        public InternalHandler() {
        }

        public void setPlaceOrderCallback(GoogleIabCallback<String> cb) {
            this.placeOrderCallback = cb;
        }

        public void setR2LoadingView(R2LoadingView r2LoadingView) {
            this.r2LoadingView = r2LoadingView;
        }

        @Override
        public void handleMessage(Message msg) {
            String resp = (String) msg.obj;

            if (FINISH_FLAG == msg.what) {
                handleResponse(resp);
            }
        }

        /**
         * Error codes are -2000 for an empty reply or a success reply without a cno, and -2001 for
         * invalid JSON; otherwise the server's code is used, or -2222 when it is missing. The cno
         * is read at top level first, then under data. For example {"code":0,"data":{"cno":"c1"}}
         * calls onSuccess("c1"), and {"code":3,"message":"m"} calls onError with 3 and "m" because
         * msg is empty.
         */
        private void handleResponse(String resp) {
            dismissLoading();

            if (TextUtils.isEmpty(resp)) {
                GoogleIabLogger.e("place order failed, response is null");
                if (null != this.placeOrderCallback) {
                    this.placeOrderCallback.onError(new GoogleIabError(-2000, "response of placing order is null"));
                }
                return;
            }

            try {
                JSONObject responseObj = new JSONObject(resp);
                int code = responseObj.optInt("code", -2222);
                if (code == 0) {
                    // success
                    String cno = responseObj.optString("cno", "");
                    if (TextUtils.isEmpty(cno) && responseObj.optJSONObject("data") != null) {
                        cno = responseObj.optJSONObject("data").optString("cno", "");
                    }
                    GoogleIabLogger.d("place order successfully,cno => " + cno);
                    if (null != placeOrderCallback) {
                        if (!TextUtils.isEmpty(cno)) {
                            placeOrderCallback.onSuccess(cno);
                        } else {
                            // Impossible error, don't worry
                            placeOrderCallback.onError(new GoogleIabError(-2000, "impossible error,cno is empty"));
                        }
                    }

                } else {
                    // error
                    String errMsg = responseObj.optString("msg", "");
                    if (TextUtils.isEmpty(errMsg)) {
                        errMsg = responseObj.optString("message", "");
                    }
                    GoogleIabLogger.e("failed to place order,error => " + errMsg);
                    if (null != placeOrderCallback) {
                        placeOrderCallback.onError(new GoogleIabError(code, errMsg));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                GoogleIabLogger.e("parse response of placing order occurs the exception, msg : " + e.getLocalizedMessage());
                if (null != placeOrderCallback) {
                    placeOrderCallback.onError(new GoogleIabError(-2001, e.getLocalizedMessage()));
                }
            }
        }

        private void dismissLoading() {
            if (null != r2LoadingView) {
                r2LoadingView.dismiss();
            }
        }
    }
}
