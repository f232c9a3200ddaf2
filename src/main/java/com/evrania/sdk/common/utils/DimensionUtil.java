package com.evrania.sdk.common.utils;

import android.content.Context;

/**
 * Screen sizes and dp conversion. SizeUtil and tppay's ResUtils convert through dip2px here.
 */
public class DimensionUtil {

    /** dp to px at the device density, rounded: 20 dp at density 2 gives 40 px. */
    public static int dip2px(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /** The screen width in px, 0 when the display cannot be read. */
    public static int getScreenWidth(Context context) {
        return DeviceUtil.getScreenWidthInPixel(context);
    }
}
