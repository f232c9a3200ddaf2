/*
 * A full-screen translucent dialog whose only content is a centered indeterminate spinner, tinted
 * with a fixed color, over a transparent layout. The constructor builds the whole view at once,
 * and canShow lets callers check that the owning activity is still alive before calling show().
 */
package com.evrania.sdk.tppay.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class LoadingView extends Dialog {

	private Activity mAct = null;

	public LoadingView(Activity act, boolean cancel) {
		super(act, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mAct = act;
		// The child views are built with the application context, while the dialog window itself
		// is tied to the activity passed to super.
		initView(act.getApplicationContext(), cancel);
	}

	public boolean canShow() {
		// Showing a dialog for an activity that is finishing can fail, so callers check this
		// before show().
		return mAct != null && !mAct.isFinishing();
	}

	private void initView(Context context, boolean cancel) {
		setCanceledOnTouchOutside(false);
		// Back key can dismiss it when cancel is true, while outside touches cannot.
		setCancelable(cancel);
		FrameLayout frameLayout = buildLayout(context);
		frameLayout.addView(buildLoadingView(context), buildLayoutParams());
		setContentView(frameLayout);
	}

	private ProgressBar buildLoadingView(Context context) {
		ProgressBar progressBar = new ProgressBar(context);
		// SRC_IN keeps the spinner's shape but replaces its pixels with the given color.
		progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#DE3F05"), PorterDuff.Mode.SRC_IN);
		return progressBar;
	}

	private FrameLayout.LayoutParams buildLayoutParams() {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		return params;
	}

	private FrameLayout buildLayout(Context context) {
		FrameLayout frameLayout = new FrameLayout(context);
		frameLayout.setBackgroundColor(Color.TRANSPARENT);
		return frameLayout;
	}
}
