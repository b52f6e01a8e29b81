package com.solnero.imagetowrod.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.solnero.imagetowrod.bean.AuthInfo;
import com.solnero.imagetowrod.bean.ResponseData;
import com.solnero.imagetowrod.bean.WxTokenBean;
import com.solnero.imagetowrod.constants.HttpServerProperties;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * QQ 授权登录：解析 QQ 登录返回的 openid，并到服务器验证，回调在主线程
 */
public class Appidobtain {

    private AppidService service;
    private AppIdCallBack callBack;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public Appidobtain(Context context) {
        service = RetrofitUtils.getPayRetrofit().create(AppidService.class);
        callBack = (AppIdCallBack) context;
    }

    /**
     * 解析 QQ 登录返回的 JSON，取出 openid
     */
    public void parseQQAuthInfo(String qqLoginJson) {
        String openId = null;
        if (!TextUtils.isEmpty(qqLoginJson)) {
            try {
                openId = new JSONObject(qqLoginJson).optString("openid");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        final String openid = openId;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(openid)) {
                    callBack.qqLoginFail("QQ授权失败");
                } else {
                    callBack.parseQQAuthInfo(openid);
                }
            }
        });
    }

    /**
     * 服务器验证 QQ 授权
     */
    public void authorQQAction(String productId, String deviceId, String openid) {
        if (TextUtils.isEmpty(deviceId)) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    callBack.qqLoginFail("获取DEVICE_ID失败!");
                }
            });
            return;
        }
        service.authorQQ(productId, deviceId, openid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String s) {
                        WxTokenBean bean = parseData(s);
                        if (bean != null && "1".equals(bean.getCode()) && isComplete(bean)) {
                            callBack.qqLoginComplete(bean);
                        } else {
                            String msg = bean == null ? null : bean.getMsg();
                            callBack.qqLoginFail(TextUtils.isEmpty(msg) ? "授权失败" : msg);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        callBack.qqLoginFail("授权失败");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * qqLoginComplete 的接收方会读取 product_price、mobile、auth（数字）和 auth_info.openid
     */
    private boolean isComplete(WxTokenBean bean) {
        ResponseData data = bean.getResponseData();
        return data != null && data.getAuth_info() != null
                && !TextUtils.isEmpty(data.getAuth()) && TextUtils.isDigitsOnly(data.getAuth());
    }

    /**
     * 返回格式：{"code":"1","msg":"..","responseData":{"msg","auth","mobile","product_price","auth_info":{..}}}
     */
    private WxTokenBean parseData(String s) {
        if (TextUtils.isEmpty(s)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(s);
            WxTokenBean bean = new WxTokenBean();
            bean.setCode(object.optString("code"));
            bean.setMsg(object.optString("msg"));
            JSONObject response = object.optJSONObject("responseData");
            if (response != null) {
                ResponseData responseData = new ResponseData();
                responseData.setMsg(response.optString("msg"));
                responseData.setAuth(response.optString("auth"));
                responseData.setMobile(response.optString("mobile"));
                responseData.setProduct_price(response.optString("product_price"));
                JSONObject info = response.optJSONObject("auth_info");
                if (info != null) {
                    AuthInfo authInfo = new AuthInfo();
                    authInfo.setAccess_token(info.optString("access_token"));
                    authInfo.setCity(info.optString("city"));
                    authInfo.setCountry(info.optString("country"));
                    authInfo.setHeadimgurl(info.optString("headimgurl"));
                    authInfo.setLanguage(info.optString("language"));
                    authInfo.setNickname(info.optString("nickname"));
                    authInfo.setOpenid(info.optString("openid"));
                    JSONArray array = info.optJSONArray("privilege");
                    if (array != null) {
                        List<String> list = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            list.add(array.optString(i));
                        }
                        authInfo.setPrivilege(list);
                    }
                    authInfo.setProvince(info.optString("province"));
                    authInfo.setScope(info.optString("scope"));
                    authInfo.setSex(info.optString("sex"));
                    authInfo.setUnionid(info.optString("unionid"));
                    responseData.setAuth_info(authInfo);
                }
                bean.setResponseData(responseData);
            }
            return bean;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public interface AppIdCallBack {

        void appIdComplete(String appid);

        void appIdFail(String error);

        void parseQQAuthInfo(String openId);

        void qqLoginFail(String msg);

        void qqLoginComplete(WxTokenBean bean);
    }

    public interface AppidService {

        @GET(HttpServerProperties.QQ_BIND_MOBILE)
        Observable<String> authorQQ(@Path("product_id") String productId,
                                    @Path(HttpServerProperties.PARAM_DEVICE_ID) String deviceId,
                                    @Path("openid") String openid);
    }
}
