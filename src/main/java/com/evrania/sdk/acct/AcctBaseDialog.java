/*
 * Provides a shared full-screen dialog frame for account screens. The constructor inflates a
 * common layout and wires a close button, and subclasses fill rootRelativeLayout through
 * initCurrentView. open shows the dialog only while the owning activity is alive, then calls the
 * afterShow hook. The close button goes through onCloseClicked to cancel, and cancel and dismiss
 * print exceptions instead of rethrowing them. Helper methods map server error codes to localized
 * toast text, size the window in dp, and manage a single loading view held in loadingDialogView.
 */
package com.evrania.sdk.acct;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evrania.sdk.common.utils.DimensionUtil;
import com.evrania.sdk.common.utils.R2Logger;
import com.evrania.sdk.common.utils.ResourceIdUtil;
import com.evrania.sdk.widget.R2LoadingView;

/**
 * 弹窗的父类弹窗基础类
 */
public abstract class AcctBaseDialog extends Dialog {

    /**
     * Base context of the activity; every resource lookup and toast in this class goes through it.
     */
    public Context mContext;
    public Activity mActivity;
    /**
     * Content container inside the shared layout, where subclasses place their own views.
     */
    public RelativeLayout rootRelativeLayout;
    public RelativeLayout closeRelativeLayout;
    /**
     * Outer wrapper around the content; hideParentRootView shows and hides it.
     */
    private RelativeLayout rootParentRelativeLayout;

    /**
     * Subclass hook for building the screen inside rootRelativeLayout; nothing in this class calls
     * it.
     */
    public abstract void initCurrentView();


    private View.OnClickListener closeListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            onCloseClicked();
        }
    };


    /**
     * initView runs from the constructor, so an override of initView executes before the
     * subclass's own field initializers.
     */
    public AcctBaseDialog(Activity activity) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.mActivity = activity;
        this.mContext = activity.getBaseContext();
        // Back presses and outside touches do not close the dialog; closing goes through the close
        // button or through code.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        initView();
    }

    public void initView() {

        this.setContentView(ResourceIdUtil.getLayoutId(mContext, "rt_acct_base_dialog"));

        rootParentRelativeLayout = (RelativeLayout) findViewById(ResourceIdUtil.getId(mContext, "rt_acct_root_container_parent"));


        closeRelativeLayout = (RelativeLayout) findViewById(ResourceIdUtil.getId(mContext, "rt_acct_close_icon_container"));
        closeRelativeLayout.setOnClickListener(closeListener);

        rootRelativeLayout = (RelativeLayout) findViewById(ResourceIdUtil.getId(mContext, "rt_acct_root_container"));

    }

    /**
     * Uses INVISIBLE rather than GONE, so the hidden wrapper keeps its space in the layout.
     */
    public void hideParentRootView(boolean isHide) {
        if (isHide) {
            rootParentRelativeLayout.setVisibility(View.INVISIBLE);
        } else {
            rootParentRelativeLayout.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Disables clicks as well as hiding the icon, so the close listener cannot fire while the icon
     * is gone.
     */
    public void hideCloseIcon() {
        closeRelativeLayout.setClickable(false);
        closeRelativeLayout.setVisibility(View.GONE);
    }

    public void showCloseIcon() {
        closeRelativeLayout.setClickable(true);
        closeRelativeLayout.setVisibility(View.VISIBLE);
    }


    /**
     * 点击close按钮事件
     */
    protected void onCloseClicked() {
        R2Logger.i("AcctBaseDialog.onCloseClicked ...");
        cancel();
    }


    /**
     * 在dialog show之后的回调
     */
    protected void afterShow() {

    }

    public void open() {
        if (this.mActivity != null && !mActivity.isFinishing()) {
            show();
        }
        // afterShow runs even when show was skipped because the activity was finishing.
        afterShow();
    }

    /**
     * Exceptions from the platform dismiss are printed and not rethrown.
     */
    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void cancel() {
        try {
            super.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 弹出信息提示
     */
    public void showToastMsg(String errorMsg) {

        if (TextUtils.isEmpty(errorMsg)) {
            return;
        }
        Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
    }


    /**
     * Codes 301 and 303 are replaced by local email and password format messages, while an empty
     * code or any other code shows errorMsg. For example, ("303", "x") shows the password format
     * string, not "x".
     */
    public void showToastMsg(String errorCode, String errorMsg) {

        if (TextUtils.isEmpty(errorCode)) {
            showToastMsg(errorMsg);

        } else {

            if ("301".equalsIgnoreCase(errorCode)) {
                // 与邮箱格式相关
                showToastMsg(getStringByName("rt_account_email_format_error"));

            } else if ("303".equalsIgnoreCase(errorCode)) {
                // 与密码格式相关
                showToastMsg(getStringByName("rt_account_password_format_error"));

            } else {
                showToastMsg(errorMsg);
            }

        }

    }

    /**
     * Returns an empty string when the name does not resolve to a positive id, and showToastMsg
     * then drops that string without showing a toast.
     */
    public String getStringByName(String resName) {

        String result = "";
        int stringId = ResourceIdUtil.getStringId(mContext, resName);
        if (stringId > 0) {
            result = mContext.getString(stringId);
        }


        return result;
    }

    /**
     * 设置弹出dialog大小
     *
     * @param width  dp
     * @param height dp
     */
    public void setDialogSize(int width, int height) {

        // Width and height arrive in dp and are converted to pixels before being applied, with the
        // window centered.
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = DimensionUtil.dip2px(mContext, width);
        params.height = DimensionUtil.dip2px(mContext, height);

        this.getWindow().setAttributes(params);
    }

    // =================================== loading ===================================

    private R2LoadingView loadingDialogView = null;

    public void showLoadingProgressDialog() {

        try {
            if (mActivity == null || mActivity.isFinishing()) {
                return;
            }

            // Only one loading view is kept: a showing one is cancelled and replaced by a new one.
            if (loadingDialogView != null && loadingDialogView.isShowing()) {
                loadingDialogView.cancel();
                loadingDialogView = null;
            }

            // Built on the activity and made non-cancelable, so the user cannot close it with the
            // back key or an outside touch.
            loadingDialogView = new R2LoadingView(mActivity);
            loadingDialogView.setCancelable(false);
            loadingDialogView.setCanceledOnTouchOutside(false);
            loadingDialogView.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void cancelLoadingProgressDialog() {

        try {
            if (loadingDialogView != null && loadingDialogView.isShowing()) {
                loadingDialogView.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The reference is cleared even when cancel throws, so a later show always starts from
        // null.
        loadingDialogView = null;
    }

}
