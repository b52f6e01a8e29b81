package com.solnero.imagetowrod.net;

import com.solnero.imagetowrod.constants.HttpServerProperties;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * Retrofit 封装（图片转文字接口服务器）
 */
public class RetrofitUtils {

    private static Retrofit mRetrofit;

    private static OkHttpClient mOkHttpClient;

    /**
     * 共用的 OkHttpClient（Retrofit 与上传任务共用）
     */
    static synchronized OkHttpClient getOkHttpClient() {
        if (mOkHttpClient == null) {
            mOkHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build();
        }
        return mOkHttpClient;
    }

    /**
     * 获取Retrofit对象，接口均返回 Observable&lt;ResponseBody&gt;
     */
    protected static synchronized Retrofit getRetrofit() {
        if (mRetrofit == null) {
            mRetrofit = new Retrofit.Builder()
                    .baseUrl(HttpServerProperties.API_SERVER)
                    .client(getOkHttpClient())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }
        return mRetrofit;
    }
}
