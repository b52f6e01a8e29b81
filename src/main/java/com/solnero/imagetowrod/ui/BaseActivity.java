package com.solnero.imagetowrod.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有界面的基类：onCreate 中依次调用 setContentView() → initView() → initData()，
 * 并提供权限申请、提示和友盟页面统计。
 */
public abstract class BaseActivity extends FragmentActivity {

    /**
     * 权限申请的请求码（不能用 0，OpenVIPActivity 自己处理请求码 0）
     */
    protected static final int REQUEST_CODE_PERMISSION = 0x77;

    private Consumer<Boolean> mPermissionResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();
        initView();
        initData();
    }

    /**
     * 设置布局
     */
    protected abstract void setContentView();

    /**
     * 初始化控件
     */
    protected abstract void initView();

    /**
     * 初始化数据
     */
    protected abstract void initData();

    /**
     * 友盟页面统计的页面名称，可以为空
     */
    protected abstract String getPageName();

    @Override
    protected void onResume() {
        super.onResume();
        String pageName = getPageName();
        try {
            if (!TextUtils.isEmpty(pageName)) {
                MobclickAgent.onPageStart(pageName);
            }
            MobclickAgent.onResume(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        String pageName = getPageName();
        try {
            if (!TextUtils.isEmpty(pageName)) {
                MobclickAgent.onPageEnd(pageName);
            }
            MobclickAgent.onPause(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 跳转界面。可以在子线程中调用：这里只启动界面和关闭自己，不操作控件。
     *
     * @param cls        目标界面
     * @param extras     附加数据，可以为 null
     * @param finishSelf 是否关闭当前界面
     */
    protected void startActivity(Class<?> cls, Bundle extras, boolean finishSelf) {
        Intent intent = new Intent(this, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
        if (finishSelf) {
            finish();
        }
    }

    /**
     * 申请权限。全部已授权时立即回调 true；否则弹出系统授权框，在 onRequestPermissionsResult 中回调一次。
     * 回调总在主线程。
     */
    protected void requestPermission(final Consumer<Boolean> result, final String... permissions) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    requestPermission(result, permissions);
                }
            });
            return;
        }
        List<String> denied = new ArrayList<>();
        if (permissions != null) {
            for (String permission : permissions) {
                if (!isGranted(this, permission)) {
                    denied.add(permission);
                }
            }
        }
        if (denied.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            answerPermission(result, denied.isEmpty());
            return;
        }
        if (mPermissionResult != null) {
            // 上一次申请还没有结果：系统一次只处理一组申请，这次不再申请，回调 false；上一次等用户的回答
            answerPermission(result, false);
            return;
        }
        mPermissionResult = result;
        requestPermissions(denied.toArray(new String[denied.size()]), REQUEST_CODE_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CODE_PERMISSION || mPermissionResult == null) {
            return;
        }
        Consumer<Boolean> result = mPermissionResult;
        mPermissionResult = null;
        boolean granted = grantResults != null && grantResults.length > 0;
        if (grantResults != null) {
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        }
        answerPermission(result, granted);
    }

    static boolean isGranted(Context context, String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    static void answerPermission(Consumer<Boolean> result, boolean granted) {
        if (result == null) {
            return;
        }
        try {
            result.accept(granted);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 提示（Toast，界面关闭后也能显示）
     */
    protected void snackShow(final int resId) {
        final Context appContext = getApplicationContext();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(appContext, resId, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 提示，可在任意线程调用，msg 为空时不显示
     */
    protected void showToast(final String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        final Context appContext = getApplicationContext();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
