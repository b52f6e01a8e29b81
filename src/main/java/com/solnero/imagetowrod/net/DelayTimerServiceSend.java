package com.solnero.imagetowrod.net;

import android.os.Handler;

/**
 * 延时后给 handler 发送消息（订单状态轮询间隔）
 */
public class DelayTimerServiceSend implements Runnable {

    private static final long DELAY_MILLIS = 1000;

    private final Handler handler;
    private final int what;

    public DelayTimerServiceSend(Handler handler, int what) {
        this.handler = handler;
        this.what = what;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(DELAY_MILLIS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return;
        }
        handler.sendEmptyMessage(what);
    }
}
