package com.solnero.imagetowrod.util;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 引导页切换动画：向左滑出的页面正常移动，下一页从后面淡入放大（Android 官方示例 DepthPageTransformer）
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();

        if (position < -1) { // [-Infinity,-1)
            // 已经完全滑出屏幕左边
            view.setAlpha(0);

        } else if (position <= 0) { // [-1,0]
            // 向左滑出的页面使用默认的滑动效果
            view.setAlpha(1);
            view.setTranslationX(0);
            view.setScaleX(1);
            view.setScaleY(1);

        } else if (position <= 1) { // (0,1]
            // 淡出
            view.setAlpha(1 - position);

            // 抵消默认的滑动效果
            view.setTranslationX(pageWidth * -position);

            // 在 MIN_SCALE 和 1 之间缩放
            float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);

        } else { // (1,+Infinity]
            // 已经完全在屏幕右边
            view.setAlpha(0);
        }
    }
}
