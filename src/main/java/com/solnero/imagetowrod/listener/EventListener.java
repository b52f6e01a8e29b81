package com.solnero.imagetowrod.listener;

import android.view.View;

/**
 * 数据绑定布局中的点击事件（变量 clickListener）
 */
public interface EventListener {

    void onClick(View view);
}
