/*
 * Checks whether a WeChat H5 payment order has completed and reports the result to the Context
 * that created it. The constructor builds a Retrofit client on the pay host that adds a cookie
 * header to every request. getCheckStatus sends one status query, parses the reply with Gson on an
 * io thread and delivers it on the main thread. checkStatusSuccess decides whether the parsed
 * reply counts as paid, and the outcome goes to CheckStatusComplete or CheckStatusFailthInfo.
 */
package com.solnero.imagetowrod.net;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.solnero.imagetowrod.bean.CheckPayStatusResponse;
import com.solnero.imagetowrod.bean.OrderBean;
import com.solnero.imagetowrod.constants.HttpServerProperties;
import com.solnero.imagetowrod.constants.PROFILE;
import com.solnero.imagetowrod.services.CheckPayStatusService;
import com.solnero.imagetowrod.util.NetUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class WeChatPayH5 {

    public static final String ACTION_NEED_CHECK = "cn.hd.wechat.pay.needcheck";//验证订单状态

    private CheckStatusCallBack callBack;

    private CheckPayStatusService service;

    private Retrofit retrofit;

    private Context context;


    private int maxPollingTime = 5;

    private long pollingDelay = 2000;

    public WeChatPayH5(Context context) {
        this.context=context;

        OkHttpClient httpClient = new OkHttpClient.Builder()

                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        String str = PROFILE.getMyCookie();
                        Request request = chain.request()
                                .newBuilder()
                                .addHeader("Cookie", str)
                                .build();
                        return chain.proceed(request);
                    }
                })
                .build();

        // Retrofit uses the first converter that accepts a type, so with scalars listed before
        // Gson any String return type receives the raw body, and parsing happens in
        // getCheckStatus.
        retrofit = new Retrofit.Builder()
                .client(httpClient)
                .baseUrl(HttpServerProperties.PAY_HOST)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        service = retrofit.create(CheckPayStatusService.class);
        // The Context must implement CheckStatusCallBack, or this cast throws ClassCastException.
        callBack=(CheckStatusCallBack) context;

    }

    public void getCheckStatus(String ordernum) {

        // Returns before any request is made when WeChat is not installed, reporting a fixed
        // message through the failure callback.
        if (!NetUtils.isWeixinAvilible(context)) {
            callBack.CheckStatusFailthInfo("未安装微信！");
            return;
        }

        // The second argument is the current time in whole seconds; 5500 milliseconds, for
        // example, becomes "5" after integer division.
        service.checkPayStatus(ordernum, String.valueOf(System.currentTimeMillis() / 1000))
                .map(new Function<String, CheckPayStatusResponse>() {
                    @Override
                    public CheckPayStatusResponse apply(String s6) throws Exception {
                        CheckPayStatusResponse checkPayStatusResponse = null;
                        // A "token error" body or a Gson failure leaves the result null, which
                        // RxJava 2 turns into an error from map; that goes to onError, which takes
                        // no action, so neither callback runs.
                        if (!"token error".equals(s6)) {
                            try {
                                Gson gson = new Gson();
                                checkPayStatusResponse = gson.fromJson(s6, CheckPayStatusResponse.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        return checkPayStatusResponse;
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CheckPayStatusResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(CheckPayStatusResponse checkPayStatusResponse) {
                        if (checkStatusSuccess(checkPayStatusResponse)) {
                            callBack.CheckStatusComplete(checkPayStatusResponse);
                        } else {
                            // The failure text is the server's msg, so a reply with msg "success"
                            // but order status "2" reports "success" through the failure callback.
                            callBack.CheckStatusFailthInfo(checkPayStatusResponse.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Returns true only when the reply is non-null, msg is exactly "success", the order array is
     * non-empty and its first element has status "3"; later elements are never inspected, and any
     * missing piece yields false.
     */
    public boolean checkStatusSuccess(CheckPayStatusResponse cp) {
        if (cp != null && !TextUtils.isEmpty(cp.getMsg())) {
            if ("success".equals(cp.getMsg())) {
                OrderBean[] orderBeen = cp.getResponseData();

                if (orderBeen != null && orderBeen.length > 0) {
                    OrderBean orderBean = orderBeen[0];
                    if (orderBean != null && !TextUtils.isEmpty(orderBean.getOrder_status())) {
                        return "3".equals(orderBean.getOrder_status());
                    }
                }
            }
        }
        return false;
    }


    public interface CheckStatusCallBack{

        void  CheckStatusComplete(CheckPayStatusResponse message);

        void  CheckStatusFailthInfo(String message);
    }

}
