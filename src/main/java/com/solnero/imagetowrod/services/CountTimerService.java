package com.solnero.imagetowrod.services;

import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;

/**
 * 短信验证码倒计时服务：60秒倒计时，每秒广播剩余秒数，结束时广播完成并停止自身
 */
public class CountTimerService extends Service {

    /**
     * 倒计时进行中，extra {@link #EXTRA_TIME} 为剩余秒数（String）
     */
    public static final String ACTION_TIMER_TICK = "com.solnero.imagetowrod.timer.TICK";
    /**
     * 倒计时结束
     */
    public static final String ACTION_TIMER_FINISH = "com.solnero.imagetowrod.timer.FINISH";
    public static final String EXTRA_TIME = "time";

    private static final long TOTAL_MILLIS = 60 * 1000;
    private static final long INTERVAL_MILLIS = 1000;

    private CountDownTimer countDownTimer;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 重新开始计时
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(TOTAL_MILLIS, INTERVAL_MILLIS) {
            @Override
            public void onTick(long millisUntilFinished) {
                Intent tick = new Intent(ACTION_TIMER_TICK);
                tick.setPackage(getPackageName());
                tick.putExtra(EXTRA_TIME, String.valueOf((millisUntilFinished + 500) / 1000));
                sendBroadcast(tick);
            }

            @Override
            public void onFinish() {
                Intent finish = new Intent(ACTION_TIMER_FINISH);
                finish.setPackage(getPackageName());
                sendBroadcast(finish);
                countDownTimer = null;
                stopSelf();
            }
        };
        countDownTimer.start();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }
}
