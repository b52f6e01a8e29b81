package com.solnero.imagetowrod.net;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 延时任务：等待一段时间后在主线程通知回调（轮询任务进度用）
 */
public class DelayTimerService implements Runnable {

    /**
     * 轮询间隔（毫秒）
     */
    private static final long DELAY_MILLIS = 1000;

    private final Handler.Callback callback;
    private final int what;
    private final Handler mainHandler;

    public DelayTimerService(Handler.Callback callback, int what) {
        this.callback = callback;
        this.what = what;
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void run() {
        try {
            Thread.sleep(DELAY_MILLIS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Message message = Message.obtain();
                message.what = what;
                callback.handleMessage(message);
            }
        });
    }
}
