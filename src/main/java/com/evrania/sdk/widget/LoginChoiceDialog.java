/*
 * Builds a non-cancelable confirm/cancel dialog from an inflated layout and stacks one centered
 * grey TextView per given string in its content area. While adding the lines, the constructor
 * measures each one and sizes the dialog window to the widest line plus SPACE_IN_DIP of side
 * spacing, capped at 70% of the screen width. onClick routes button clicks to the OnChoiceListener
 * set by setOnChoiceListener, and nothing happens when none is set. Neither button dismisses the
 * dialog in this code.
 */
package com.evrania.sdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrania.sdk.common.utils.DimensionUtil;
import com.evrania.sdk.common.utils.ResourceIdUtil;

public class LoginChoiceDialog extends Dialog implements View.OnClickListener{
    private LinearLayout dialogContent;
    private Button confirmButton;
    private Button cancelButton;
    /**
     * 弹出框水平方向间隔
     */
    public static int SPACE_IN_DIP = 20;
    public OnChoiceListener onChoiceListener;
    public LoginChoiceDialog(Context context,String[] strings) {
        // The style, layout and view ids are looked up by resource name at runtime through
        // ResourceIdUtil.
        super(context, ResourceIdUtil.getStyleId(context, "r2_base_dialog_style"));

        mainView = LayoutInflater.from(context).inflate(ResourceIdUtil.getLayoutId(context, "r2_login_login_choice_view"), null);
        setContentView(mainView);
        // The back key cannot close the dialog, so the listener's onConfirm or onCancel is the
        // only way out.
        setCancelable(false);
        // These lookups must follow setContentView, because findViewById searches the content view
        // installed there.
        dialogContent = (LinearLayout) findViewById(ResourceIdUtil.getId(context, "r2_base_dialog_content"));
        confirmButton = (Button) findViewById(ResourceIdUtil.getId(context, "r2_login_dialog_confirm_btn"));
        cancelButton = (Button) findViewById(ResourceIdUtil.getId(context, "r2_login_dialog_cancel_btn"));
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // A null or empty array adds no text and leaves the window width as the style sets it.
        if(strings != null && strings.length>0){
            int textWidth = 0;
            for(String s:strings){
                TextView t = new TextView(context);
                t.setText(s);
                t.setTextColor(Color.parseColor("#ff626262"));
                t.setTextSize(18f);
                t.setGravity(Gravity.CENTER);
                // Measured before being added, so the width reflects the text alone; the largest
                // width across all strings is kept.
                int w = getViewWidth(t);
                if(w>textWidth){
                    textWidth = w;
                }
                addViewToContent(t);
            }
            if (textWidth != 0) {
                setDialogWidth(textWidth);
            }

        }

    }
    public void addViewToContent(View view) {
        // Each line wraps its content; centring comes from the TextView's own gravity.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        dialogContent.addView(view, layoutParams);
    }
    public int getViewWidth(View view) {
        // UNSPECIFIED specs let the view take its natural size, and the extra 5 px leaves a little
        // slack for the text.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        view.measure(w, h);
        return view.getMeasuredWidth()+5;
    }


    /**
     * 根据具体显示的内容自动调整对话框的长度
     * @param width
     */
    public void setDialogWidth(int width) {
        // Example: a widest line of 305 px plus 20 dip (60 px at 3x density) gives 365 px; on a
        // 1080 px screen the cap is 756 px, so 365 stays.
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = width + DimensionUtil.dip2px(getContext(),SPACE_IN_DIP);// 设置宽度,适应文字显示
        int screenWidth = DimensionUtil.getScreenWidth(getContext());
        // Anything wider than 70% of the screen is truncated to that limit.
        if(wl.width > screenWidth*0.7){
            wl.width = (int) (screenWidth*0.7);
        }
    }

    public View mainView;


    public void setOnChoiceListener(OnChoiceListener onChoiceListener) {
        this.onChoiceListener = onChoiceListener;
    }

    @Override
    public void onClick(View v) {
        // Compared by identity, so only the two buttons wired in the constructor trigger the
        // listener.
        if (confirmButton == v) {
            if (onChoiceListener != null) {
                onChoiceListener.onConfirm();
            }
        } else if (cancelButton == v) {
            if (onChoiceListener != null) {
                onChoiceListener.onCancel();
            }
        }
    }

    public interface OnChoiceListener {
        void onConfirm();

        void onCancel();
    }

}
