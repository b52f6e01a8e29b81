/*
 * Shows a splash screen with the app version and then moves to MainActivity. initView fills in the
 * version label and starts a three-second RxJava timer. The timer emits once and then opens the
 * main screen. onDestroy disposes that timer so it cannot fire after this screen is gone.
 */
package com.solnero.imagetowrod.ui.activity;

import android.widget.TextView;

import com.solnero.imagetowrod.R;
import com.solnero.imagetowrod.ui.BaseActivity;
import com.solnero.imagetowrod.util.StrUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class WelcomeActivity extends BaseActivity {

    private Disposable disposable;

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        TextView txtInfo=findViewById(R.id.txt_info_welcome);

        // The label is a fixed prefix plus the version name, so version name 1.2 displays
        // "版本:V1.2".
        txtInfo.setText("版本:V"+ StrUtil.getVersionName(this));
        delayTurnOn();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_welcome);
    }

    @Override
    protected String getPageName() {
        return "欢迎页";
    }

    protected void delayTurnOn(){
        // just(1) emits a single ignored value. delay holds it for three seconds, and observeOn
        // delivers it on the main thread so startMainActivity runs on the UI thread.
        disposable = Observable.just(1).delay(3, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        startMainActivity();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // 离开欢迎页后不再跳转主页
        disposable.dispose();
        super.onDestroy();
    }

    private void startMainActivity(){
        startActivity(MainActivity.class,null, true);
    }
}
