package com.solnero.imagetowrod.util;

import android.content.Context;

/**
 * 屏幕密度转换
 */
public class DensityUtil {

    /**
     * dip 转 px
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
