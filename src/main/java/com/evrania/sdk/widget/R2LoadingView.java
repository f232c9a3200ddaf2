package com.evrania.sdk.widget;

import android.app.Activity;

import com.evrania.sdk.tppay.widget.LoadingView;

/**
 * The SDK's loading dialog: the spinner of tppay's LoadingView. Callers set how it may be
 * cancelled after creating it.
 */
public class R2LoadingView extends LoadingView {

    public R2LoadingView(Activity act) {
        super(act, true);
    }
}
