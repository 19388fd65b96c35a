package cn.rallatra.android.framework.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen sizes and unit conversion.
 */
public final class DisplayUtils
{

    private DisplayUtils()
    {
    }

    /**
     * dip in pixels on this screen, rounded to the nearest pixel.
     */
    public static int dipToPx(Context context, float dip)
    {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.round(dip * metrics.density);
    }

    /**
     * The screen width in pixels.
     */
    public static int getScreenWidth(Context context)
    {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
