package com.solnero.imagetowrod.net;

import com.solnero.imagetowrod.constants.HttpServerProperties;
import com.solnero.imagetowrod.constants.PROFILE;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Retrofit 封装（图片转文字接口服务器）
 */
public class RetrofitUtils {

    private static Retrofit mRetrofit;

    private static OkHttpClient mOkHttpClient;

    private static Retrofit mPayRetrofit;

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
     * 同步执行请求（在子线程中调用），返回响应内容；网络错误或非 2xx 时返回 null
     */
    static String execute(Request request) {
        Response response = null;
        try {
            response = getOkHttpClient().newCall(request).execute();
            ResponseBody body = response.body();
            if (response.isSuccessful() && body != null) {
                return body.string();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (response != null) {
                response.close();
            }
        }
        return null;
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

    /**
     * 支付服务器（订单、授权）的Retrofit：请求头带登录Cookie，接口返回String
     */
    static synchronized Retrofit getPayRetrofit() {
        if (mPayRetrofit == null) {
            OkHttpClient httpClient = new OkHttpClient.Builder()
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Request request = chain.request().newBuilder()
                                    .addHeader("Cookie", PROFILE.getMyCookie())
                                    .build();
                            return chain.proceed(request);
                        }
                    })
                    .build();
            mPayRetrofit = new Retrofit.Builder()
                    .client(httpClient)
                    .baseUrl(HttpServerProperties.PAY_HOST)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }
        return mPayRetrofit;
    }
}
