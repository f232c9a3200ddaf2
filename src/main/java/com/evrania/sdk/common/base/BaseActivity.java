/*
 * Base for the SDK's pages. onCreate wraps a content view supplied by the subclass in a shared
 * frame that has a title bar, a back button and a close button. It then builds a loading dialog
 * and calls the bindListener and requestData hooks, in that order. Every created instance goes
 * into a static list, so the close button can finish all of them at once. Clicks on the frame
 * buttons are handled here, and other registered views go to onMyClick. Layouts, ids, strings and
 * drawables are looked up by name at runtime, and start and finish animations are turned off.
 */
package com.evrania.sdk.common.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrania.sdk.common.utils.R2Logger;
import com.evrania.sdk.common.utils.ResourceIdUtil;
import com.evrania.sdk.r2api.R2SDKAPI;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有Activity的基类
 *
 */
public abstract class BaseActivity extends Activity implements
        View.OnClickListener {

    private RelativeLayout mainView;
    private LinearLayout container;
    /**
     * activity集合
     */
    public static List<BaseActivity> sListActivitys = new ArrayList<>();
    private ProgressDialog loadingDialog;

    /**
     * R2Game-title View
     */
    private View mR2Title;

    private TextView mTvTitle;

    private ImageView leftView;

    private ImageView mIvClose;

    private Toast mToast;

    /**
     * 结束之前的所有Activity
     */
    public static void finishAll() {
        // finish only requests destruction, so onDestroy does not shrink the list during this
        // loop. clear then empties it, and later removals find nothing.
        for (int i = 0; i < sListActivitys.size(); i++) {
            Activity activity = sListActivitys.get(i);
            if (activity != null) {
                activity.finish();
            }
        }

        sListActivitys.clear();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        sListActivitys.add(this);

        // The frame layout must provide r2game_title, r2game_title_tv, iv_back, iv_close and
        // r2game_container. The views found here are used without null checks.
        mainView = (RelativeLayout) View
                .inflate(
                        this,
                        ResourceIdUtil.getLayoutId(this,
                                "activity_container"), null);
        mR2Title = mainView.findViewById(ResourceIdUtil.getId(this,
                "r2game_title"));
        mTvTitle = mR2Title.findViewById(ResourceIdUtil.getId(this,
                "r2game_title_tv"));
        leftView = mR2Title
                .findViewById(ResourceIdUtil.getId(this, "iv_back"));
        leftView.setOnClickListener(this);

        mIvClose = mR2Title.findViewById(ResourceIdUtil.getId(this,
                "iv_close"));
        mIvClose.setOnClickListener(this);

        // getR2Title and onCreateView run inside super.onCreate, so subclass fields assigned after
        // that call are not yet set.
        mTvTitle.setText(getR2Title());

        container = mainView.findViewById(ResourceIdUtil.getId(
                this, "r2game_container"));
        View contentView = onCreateView();
        if (contentView != null) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.weight = 1;
            // Index 1 puts the content after the container's first child, so the container must
            // already hold at least one child or addView throws. Weight 1 gives the content the
            // remaining space.
            container.addView(contentView, 1, params);
            // If onCreateView returns null, this frame is never set as the content.
            setContentView(mainView); // 注意:不要删除！！
        }

        // The dialog is created after onCreateView, so showLoading called from there does nothing.
        // bindListener and requestData run afterwards and can use it.
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(R2SDKAPI.getInstance().getString("r2_login_submit_txt"));
        loadingDialog.setCanceledOnTouchOutside(true);
        bindListener();
        requestData();
    }

    /**
     * 把容器中第二个子view的背景绑定为白色背景
     */
    public void setContainerBackgroundWhite() {
        // Child 1 is the slot where onCreate inserts the content view.
        if (container.getChildAt(1) != null)
            container.getChildAt(1).setBackgroundResource(
                    ResourceIdUtil.getDrawableId(this,
                            "af_charge_bg"));
    }

    /**
     * 调用findViewById
     */
    public View findViewByName(View parentView, String idName) {
        return parentView.findViewById(ResourceIdUtil.getId(
                getActivity(), idName));
    }

    /**
     * 通过xml文件inflate为view
     */
    public View inflateViewByXML(String xmlName) {
        return View.inflate(getActivity(), ResourceIdUtil.getLayoutId(getActivity(), xmlName), null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing this instance keeps finishAll from finishing a destroyed activity. Dismissing
        // the dialog stops it from outliving the window.
        sListActivitys.remove(this);
        if (loadingDialog != null) loadingDialog.dismiss();
    }

    /**
     * 点击事件绑定
     */
    protected void bindListener() {
    }

    /**
     * 点击事件处理
     *
     * @param view 事件源控件
     */
    protected void onMyClick(View view) {
    }

    @Override
    public void onClick(View view) {
        // The back arrow acts like the system back key, and close finishes every tracked activity.
        // Any other view registered through bindViewListener goes to onMyClick.
        if (view == leftView) {
            onBackPressed();
        } else if (view == mIvClose) {
            finishAll();
        } else {
            onMyClick(view);
        }
    }

    /**
     * 注册按钮事件
     */
    protected void bindViewListener(View... views) {
        // Null entries are skipped, so views from lookups that failed can be passed in without
        // checks.
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
    }

    /**
     * 创建当前页面的内容View
     *
     * @return 内容View，为null时不设置页面内容
     */
    public abstract View onCreateView();

    /**
     * 设置当前页面标题
     *
     * @return 页面标题
     */
    public abstract String getR2Title();

    /**
     * 设置R2Title可显示可隐藏
     */
    public void setR2TitleVisibility(boolean show) {
        mR2Title.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置关闭按钮可显示可隐藏
     */
    public void setAnfanBackGameVisibility(boolean show) {
        mIvClose.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置标题
     *
     * @param titleText
     *            标题文本
     */
    public void setTitleText(String titleText) {
        if (!TextUtils.isEmpty(titleText) && mTvTitle != null) {
            mTvTitle.setText(titleText);
        }
    }

    /**
     * 设置标题
     *
     * @see #setTitleText(String)
     */
    public void setTitleText(int resid) {
        if (resid != 0 && mTvTitle != null) {
            mTvTitle.setText(getString(resid));
        }
    }

    protected void requestData() {
    }

    public String getTag() {
        return this.getClass().getSimpleName();
    }

    /**
     * 返回当前Activity，让内部类能够取到外部类的引用.
     */
    public BaseActivity getActivity() {
        return this;
    }

    /**
     * 根据名字获取指定String
     */
    public String getString(String _stringName) {
        // This overloads Activity.getString(int). It resolves the name to an id through
        // getStringId, then reads the text.
        return this.getResources().getString(getStringId(_stringName));
    }

    /**
     * 根据名字获取String的Id
     */
    public int getStringId(String _stringName) {
        return ResourceIdUtil.getStringId(getActivity(), _stringName);
    }

    /**
     * 根据名字找到xml中的View
     */
    public View findViewByName(String viewIdName) {
        // Unlike the two-argument overload, this resolves the id through R2SDKAPI and searches
        // this activity's own window.
        return findViewById(R2SDKAPI.getInstance().getViewId(viewIdName));
    }

    /**
     * 显示长时间Toast
     */
    public void showToast(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * 显示Toast
     */
    public void showShortToast(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        // A single Toast is reused, so a new message replaces the one showing instead of queueing
        // behind it. Null or empty messages are ignored.
        if (null == mToast) {
            mToast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(msg);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.show();
    }

    /**
     * 取消显示Toast
     */
    public void cancelToast() {
        if (mToast != null) {
            mToast.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // Cancels the reused short toast so it does not linger after leaving.
        cancelToast();
        super.onBackPressed();
    }

    /**
     * 根据横竖屏设置窗口大小
     */
    protected void adjustWindowSize() {
        // Width is a fraction of the screen width in pixels, and height wraps content. In portrait
        // the factor is 0.9, so 1080 gives 972. In landscape it is 0.55, so 1920 gives 1056. Any
        // other orientation leaves the window attributes unchanged.
        Configuration cf = this.getResources().getConfiguration();
        int ori = cf.orientation;
        int width = this.getResources().getDisplayMetrics().widthPixels;
        WindowManager.LayoutParams window = this.getWindow().getAttributes();
        if (ori == Configuration.ORIENTATION_PORTRAIT) { // 竖屏
            R2Logger.i(this.getTag(), "竖屏");
            window.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.width = (int) (0.9 * width);
            this.getWindow().setAttributes(window);
        } else if (cf.orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
            R2Logger.i(this.getTag(), "横屏");
            window.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.width = (int) (0.55 * width);
            this.getWindow().setAttributes(window);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Zero for both animations turns off the transition. The two start methods below do the
        // same.
        overridePendingTransition(0, 0);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(0, 0);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode,
            Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);

    }

    public boolean activityIsAvailable() {
        // getActivity returns this, so in practice only isFinishing decides. Dialog calls are
        // skipped once the activity is finishing.
        return (getActivity() != null && !getActivity().isFinishing());
    }

    public void showLoading() {
        if (activityIsAvailable() && loadingDialog != null) {
            loadingDialog.show();
        }
    }

    public void dismissLoading() {
        // Dismisses only a dialog that is showing and only while the activity is not finishing.
        if (activityIsAvailable() && loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

}
