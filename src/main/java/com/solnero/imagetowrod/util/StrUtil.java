package com.solnero.imagetowrod.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.regex.Pattern;

/**
 * 字符串和应用信息工具
 */
public class StrUtil {

    /**
     * 两次点击的最小间隔（毫秒）
     */
    private static final long MIN_CLICK_DELAY_TIME = 1000;
    private static long lastClickTime;

    /**
     * 中国大陆手机号：1 开头，第二位 3-9，共 11 位
     */
    private static final Pattern CHINA_PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * 当前应用的版本名（versionName）
     */
    public static String getVersionName(Context context) {
        try {
            String versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 打开应用市场中该应用的页面（好评）
     */
    public static void shareAppShop(Context context, String packageName) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "您的手机没有安装应用市场", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 是否为合法的中国大陆手机号
     */
    public static boolean isChinaPhoneLegal(String str) {
        return !TextUtils.isEmpty(str) && CHINA_PHONE.matcher(str.trim()).matches();
    }

    /**
     * 防止快速重复点击：距上一次有效点击不足 1 秒时返回 false
     */
    public static synchronized boolean isNotFastClick() {
        long curClickTime = System.currentTimeMillis();
        if (curClickTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = curClickTime;
            return true;
        }
        return false;
    }
}
