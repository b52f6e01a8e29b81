package com.solnero.imagetowrod.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.Toast;

import io.reactivex.functions.Consumer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fragment 基类：权限申请交给宿主 BaseActivity，另有提示和后台线程池。
 */
public abstract class BaseFragment extends Fragment {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /**
     * 申请权限，结果在主线程回调一次
     */
    protected void requestPermission(Consumer<Boolean> result, String... permissions) {
        Activity host = getActivity();
        if (host instanceof BaseActivity) {
            ((BaseActivity) host).requestPermission(result, permissions);
            return;
        }
        boolean granted = host != null;
        if (host != null && permissions != null) {
            for (String permission : permissions) {
                if (!BaseActivity.isGranted(host, permission)) {
                    granted = false;
                    break;
                }
            }
        }
        BaseActivity.answerPermission(result, granted);
    }

    /**
     * 提示（Toast）
     */
    protected void snackShow(final int resId) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        runOnMainThread(new Runnable() {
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
        Context context = getContext();
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /**
     * 后台任务线程池（如数据库读取）
     */
    protected ExecutorService getExecutorService() {
        return EXECUTOR;
    }
}
