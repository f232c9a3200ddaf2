/*
 * Password field that shows an eye icon as its right compound drawable and toggles between masked
 * and plain text when the icon is tapped. init installs the closed-eye icon, and onTouchEvent
 * detects taps inside the icon's horizontal band and, on release, swaps both the input type and
 * the icon through setSeePWDDrawable. onFocusChange records focus in mHasFocus, which
 * onTextChanged reads so the icon shows only while the field is focused and holds text.
 * shakeAnimation builds a short horizontal back-and-forth translation.
 */
package com.evrania.sdk.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

import com.evrania.sdk.common.utils.EditTextUtils;
import com.evrania.sdk.common.utils.ResourceIdUtil;
import com.evrania.sdk.common.utils.SizeUtil;

/**
 * 密码框，能显示密码明文
 */
public class SeePWDEditText extends EditText implements View.OnFocusChangeListener, TextWatcher {
    private Drawable mSeePWDDrawable;
    private Context mContext;
    /**
     * Stays false until onFocusChange runs, so onTextChanged leaves the icon alone before then.
     */
    private boolean mHasFocus;

    public SeePWDEditText(Context context) {
        this(context, null);
    }

    public SeePWDEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public SeePWDEditText(Context context, AttributeSet attrs, int androidStyle) {
        super(context, attrs, androidStyle);
        // init receives the context as a parameter because mContext is only assigned on the next
        // line; later toggles in onTouchEvent use mContext.
        init(context);
        mContext = context;
    }

    private void init(Context context) {
        setSeePWDDrawable(context, false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mSeePWDDrawable != null) {
            float x = event.getX();
            //判断触摸点是否在水平范围内
            boolean isInnerWidth = (x > (getWidth() - getTotalPaddingRight()))
                    && (x < (getWidth() - getPaddingRight()));
            if (isInnerWidth) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Only an input type of exactly TYPE_CLASS_TEXT counts as visible; any other
                    // type, including the password variation, switches to plain text on tap.
                    if (getInputType() == InputType.TYPE_CLASS_TEXT) {
                        setSeePWDDrawable(mContext, false);
                        setInputType(InputType.TYPE_CLASS_TEXT
                                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    } else {
                        setSeePWDDrawable(mContext, true);
                        setInputType(InputType.TYPE_CLASS_TEXT);
                    }
                    EditTextUtils.setETend(this);
                }
                // Every event inside the band is consumed, so TextView's own touch handling never
                // runs for taps on the icon.
                return true;
            }
        }
        return super.onTouchEvent(event);

    }

    private void setSeePWDDrawable(Context context, boolean isOpen) {
        mSeePWDDrawable = getCompoundDrawables()[2];
        if (isOpen) {
            mSeePWDDrawable = getResources().getDrawable(ResourceIdUtil.getDrawableId(context, "r2_icon_eye_show"));
        } else {
            mSeePWDDrawable = getResources().getDrawable(ResourceIdUtil.getDrawableId(context, "r2_icon_eye_closs"));
        }
        // setCompoundDrawables does not size drawables itself, so bounds must be set to the
        // intrinsic size or the icon would draw with empty bounds.
        mSeePWDDrawable.setBounds(0, 0, mSeePWDDrawable.getIntrinsicWidth(), mSeePWDDrawable.getIntrinsicHeight());
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], mSeePWDDrawable,
                getCompoundDrawables()[3]);
        // The right padding is forced to 10 dip on every icon change, replacing any value from
        // XML.
        int rightPadding = SizeUtil.dip2px(context, 10);
        setPadding(this.getPaddingLeft(), this.getPaddingTop(), rightPadding,
                this.getPaddingBottom());
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        mHasFocus = hasFocus;
        if (hasFocus) {
            // On focus the icon appears only if there is already text; losing focus always hides
            // it.
            setEyeIconVisible(getText().length() > 0);
        } else {
            setEyeIconVisible(false);
        }

    }

    /****
     * 判断是否要显示
     * @param visible
     */
    protected void setEyeIconVisible(boolean visible) {
        // Passing null removes the icon from view but keeps mSeePWDDrawable, so showing it again
        // restores the current eye state.
        Drawable right = visible ? mSeePWDDrawable : null;
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }


    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        // This overrides TextView's text-change hook and runs on every edit, but only changes the
        // icon while focused.
        if (mHasFocus) {
            setEyeIconVisible(text.length() > 0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public void setShakeAnimation() {
        this.setAnimation(shakeAnimation(5));
    }


    public static Animation shakeAnimation(int counts) {
        // The view shifts up to 10 px along x; CycleInterpolator maps progress to a sine of counts
        // cycles, so the offset swings between -10 and +10 px. With counts 5 over 1000 ms, each
        // swing takes 200 ms.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
        translateAnimation.setInterpolator(new CycleInterpolator(counts));
        translateAnimation.setDuration(1000);
        return translateAnimation;
    }
}
