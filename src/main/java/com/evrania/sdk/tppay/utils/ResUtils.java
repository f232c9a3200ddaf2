package com.evrania.sdk.tppay.utils;

import android.content.Context;

import com.evrania.sdk.common.utils.DimensionUtil;
import com.evrania.sdk.common.utils.ResourceIdUtil;

/**
 * Resources of the web pay module: the SDK's resource lookup and dp conversion.
 */
public class ResUtils {

    public static int getDrawableId(Context context, String name) {
        return ResourceIdUtil.getDrawableId(context, name);
    }

    public static int dip2px(Context context, int dp) {
        return DimensionUtil.dip2px(context, dp);
    }
}
