package com.solnero.imagetowrod.net;

import android.content.Context;
import android.text.TextUtils;

import com.solnero.imagetowrod.util.JsonUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.HttpException;

/**
 * 绑定手机号：校验短信验证码并绑定（ver2/bindMobile/...），结果的 msg 在主线程交给回调
 */
public class CheckVerBind {

    public interface VerCallback {
        /**
         * @param info 服务器返回的 msg：success / existed / 短信验证码错误 / 其它失败信息
         */
        void verStatus(String info);
    }

    private final Context context;
    private final VerCallback callback;

    public CheckVerBind(Context context, VerCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void checkVerificationCode(String number, String openid, String deviceId, String productId,
                                      String verCode) {
        NetWorks.checkVerificationCode(number, openid, deviceId, productId, verCode, new Observer<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                String msg;
                try {
                    msg = parseMsg(responseBody.string());
                } catch (Exception e) {
                    e.printStackTrace();
                    msg = "网络错误";
                }
                callback.verStatus(msg);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                String msg = "网络错误";
                if (e instanceof HttpException && ((HttpException) e).response() != null
                        && ((HttpException) e).response().errorBody() != null) {
                    try {
                        String parsed = parseMsg(((HttpException) e).response().errorBody().string());
                        if (!TextUtils.isEmpty(parsed)) {
                            msg = parsed;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                callback.verStatus(msg);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    private static String parseMsg(String body) throws Exception {
        return JsonUtils.getJsonValue(new JSONObject(body), "msg");
    }
}
