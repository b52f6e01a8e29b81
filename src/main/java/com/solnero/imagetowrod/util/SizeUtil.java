package com.solnero.imagetowrod.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * 尺寸转换
 */
public class SizeUtil {

    /**
     * dp 转 px
     */
    public static int dp2px(float dp, Context context) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    /**
     * sp 转 px
     */
    public static float sp2px(float sp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }
}
