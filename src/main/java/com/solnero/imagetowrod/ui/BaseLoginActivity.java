package com.solnero.imagetowrod.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.solnero.imagetowrod.constants.HttpServerProperties;
import com.solnero.imagetowrod.constants.PROFILE;
import com.solnero.imagetowrod.services.CountTimerService;
import com.solnero.imagetowrod.util.JsonUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * 手机号登录/绑定的基类：图片验证码、短信验证码、登录请求、验证码倒计时
 */
public abstract class BaseLoginActivity extends BaseActivity {

    /**
     * 当前图片验证码的文字
     */
    protected String imgVerificationCode;

    private LoginService loginService;
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final Random random = new Random();

    private static final String IMG_CODE_CHARS = "0123456789";
    private static final int IMG_CODE_LENGTH = 4;
    private static final Pattern MOBILE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * 登录相关接口（BASE_URL）
     */
    interface LoginService {
        /**
         * 发送短信验证码 → {"code":"1","msg":"success"}
         */
        @GET("ver2/sendSmsCode/{mobileNumber}/{appName}/{product_id}/{img_code}")
        Observable<Response<ResponseBody>> sendSmsCode(
                @Path("mobileNumber") String mobileNumber,
                @Path("appName") String appName,
                @Path("product_id") String productId,
                @Path("img_code") String imgCode);

        /**
         * 手机号+短信验证码登录 → {"code":"1","msg":"success","auth":"0","mobile":"..","vip_time":""}，Set-Cookie: my_cookie=..
         */
        @GET("ver2/loginByMobile/{mobileNumber}/{sms_code}/{appName}/{product_id}")
        Observable<Response<ResponseBody>> loginByMobile(
                @Path("mobileNumber") String mobileNumber,
                @Path("sms_code") String smsCode,
                @Path("appName") String appName,
                @Path("product_id") String productId);
    }

    /**
     * 登录请求结果
     */
    private static class LoginResult {
        boolean success;
        int auth;
        String mobile;
        String vipTime;
        String cookie;
    }

    //region 子类实现的回调（均在主线程调用）

    public abstract void showErrorTip(String msg);

    public abstract void clearErrorTip();

    public abstract void storeLoginState(int isAuth, boolean login, String mobileNumber);

    public abstract void onLoginStateResult(boolean success);

    public abstract void onVerifyCodeStateResult(boolean success);

    public abstract void onImgVerifyCodeResult(Bitmap bitmap);

    public abstract void onImgVerifyCodeFailed(Exception e);

    public abstract void onTimerCounting(String time);

    public abstract void onTimerFinished();

    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerTimerReceiver();
    }

    @Override
    protected void onDestroy() {
        try {
            unregisterReceiver(timerReceiver);
        } catch (IllegalArgumentException e) {
            // 未注册
            e.printStackTrace();
        }
        stopService(new Intent(this, CountTimerService.class));
        disposables.clear();
        super.onDestroy();
    }

    /**
     * 初始化网络请求
     */
    protected void initRetrofit() {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(HttpServerProperties.BASE_URL)
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        loginService = retrofit.create(LoginService.class);
    }

    /**
     * 手机号格式校验
     */
    protected boolean isMobileNO(String mobile) {
        return !TextUtils.isEmpty(mobile) && MOBILE_PATTERN.matcher(mobile).matches();
    }

    /**
     * 生成新的图片验证码（本地随机生成并绘制）
     */
    protected void getIMGVerificationCode() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap;
                try {
                    StringBuilder code = new StringBuilder();
                    for (int i = 0; i < IMG_CODE_LENGTH; i++) {
                        code.append(IMG_CODE_CHARS.charAt(random.nextInt(IMG_CODE_CHARS.length())));
                    }
                    bitmap = createCodeBitmap(code.toString());
                    imgVerificationCode = code.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                    onImgVerifyCodeFailed(e);
                    return;
                }
                onImgVerifyCodeResult(bitmap);
            }
        });
    }

    /**
     * 把验证码绘制到Bitmap上（带干扰线）
     */
    private Bitmap createCodeBitmap(String code) {
        float density = getResources().getDisplayMetrics().density;
        int width = (int) (100 * density);
        int height = (int) (40 * density);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(235 + random.nextInt(20), 235 + random.nextInt(20), 235 + random.nextInt(20)));

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(height * 0.7f);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        float charWidth = width / (float) (code.length() + 1);
        for (int i = 0; i < code.length(); i++) {
            paint.setColor(Color.rgb(random.nextInt(150), random.nextInt(150), random.nextInt(150)));
            paint.setTextSkewX((random.nextInt(11) - 5) / 10f);
            float x = charWidth * (i + 0.5f) + random.nextInt((int) (charWidth / 3) + 1);
            float y = height * 0.75f + random.nextInt((int) (height * 0.15f) + 1) - height * 0.075f;
            canvas.drawText(String.valueOf(code.charAt(i)), x, y, paint);
        }

        paint.setStrokeWidth(2 * density);
        for (int i = 0; i < 3; i++) {
            paint.setColor(Color.rgb(random.nextInt(200), random.nextInt(200), random.nextInt(200)));
            canvas.drawLine(random.nextInt(width), random.nextInt(height),
                    random.nextInt(width), random.nextInt(height), paint);
        }
        return bitmap;
    }

    /**
     * 请求发送短信验证码，结果回调 onVerifyCodeStateResult
     */
    protected void doGetVerificationCodeRequest(String mobileNumber, String appName, String productId,
                                                String imgCode) {
        getLoginService().sendSmsCode(mobileNumber, appName, productId, imgCode)
                .subscribeOn(Schedulers.io())
                .map(new Function<Response<ResponseBody>, Boolean>() {
                    @Override
                    public Boolean apply(Response<ResponseBody> response) throws Exception {
                        JSONObject json = new JSONObject(readBody(response));
                        return "1".equals(JsonUtils.getJsonValue(json, "code"));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(Boolean success) {
                        onVerifyCodeStateResult(success);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        onVerifyCodeStateResult(false);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * 手机号+短信验证码登录：成功时保存Cookie、登录状态（及VIP到期时间），结果回调 onLoginStateResult
     */
    protected void doLoginRequest(final String mobileNumber, String smsCode, String appName, String productId) {
        getLoginService().loginByMobile(mobileNumber, smsCode, appName, productId)
                .subscribeOn(Schedulers.io())
                .map(new Function<Response<ResponseBody>, LoginResult>() {
                    @Override
                    public LoginResult apply(Response<ResponseBody> response) throws Exception {
                        LoginResult result = new LoginResult();
                        JSONObject json = new JSONObject(readBody(response));
                        result.success = "1".equals(JsonUtils.getJsonValue(json, "code"));
                        if (result.success) {
                            try {
                                result.auth = Integer.parseInt(JsonUtils.getJsonValue(json, "auth").trim());
                            } catch (NumberFormatException e) {
                                result.auth = 0;
                            }
                            String mobile = JsonUtils.getJsonValue(json, "mobile");
                            result.mobile = TextUtils.isEmpty(mobile) ? mobileNumber : mobile;
                            result.vipTime = JsonUtils.getJsonValue(json, "vip_time");
                            List<String> setCookies = response.headers().values("Set-Cookie");
                            for (String setCookie : setCookies) {
                                String cookie = PROFILE.getMyCookie(setCookie);
                                if (cookie != null) {
                                    result.cookie = cookie;
                                }
                            }
                        }
                        return result;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<LoginResult>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(LoginResult result) {
                        if (result.success) {
                            if (result.cookie != null) {
                                PROFILE.putMyCookie(result.cookie);
                            }
                            if (!TextUtils.isEmpty(result.vipTime)) {
                                PROFILE.putVIPTime(result.vipTime);
                            }
                            storeLoginState(result.auth, true, result.mobile);
                        }
                        onLoginStateResult(result.success);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        onLoginStateResult(false);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private LoginService getLoginService() {
        if (loginService == null) {
            initRetrofit();
        }
        return loginService;
    }

    /**
     * 读取响应内容（非2xx时读取错误内容）
     */
    private static String readBody(Response<ResponseBody> response) throws Exception {
        ResponseBody body = response.isSuccessful() ? response.body() : response.errorBody();
        if (body == null) {
            throw new IllegalStateException("empty response, http " + response.code());
        }
        try {
            return body.string();
        } finally {
            body.close();
        }
    }

    //region 验证码倒计时广播

    private void registerTimerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(CountTimerService.ACTION_TIMER_TICK);
        filter.addAction(CountTimerService.ACTION_TIMER_FINISH);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(timerReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(timerReceiver, filter);
        }
    }

    private final BroadcastReceiver timerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (CountTimerService.ACTION_TIMER_TICK.equals(intent.getAction())) {
                String time = intent.getStringExtra(CountTimerService.EXTRA_TIME);
                onTimerCounting(time == null ? "" : time);
            } else if (CountTimerService.ACTION_TIMER_FINISH.equals(intent.getAction())) {
                onTimerFinished();
            }
        }
    };

    //endregion
}
