package com.evrania.sdk.common.utils;

import android.content.Context;

public class SizeUtil {

    /** dp to px; the one conversion lives in DimensionUtil. */
    public static int dip2px(Context context, int dp) {
        return DimensionUtil.dip2px(context, dp);
    }
}
