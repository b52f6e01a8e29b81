package com.solnero.imagetowrod.net;

import android.content.Context;
import android.text.TextUtils;

import com.solnero.imagetowrod.constants.HttpServerProperties;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * 生成支付订单：返回订单号和微信H5支付地址，回调在主线程
 */
public class CheckOderId {

    private OrderIdService service;
    private OrderIdCallBack callBack;

    public CheckOderId(Context context) {
        service = RetrofitUtils.getPayRetrofit().create(OrderIdService.class);
        callBack = (OrderIdCallBack) context;
    }

    public void getOrderId(String appName, String price, String appVersion, String mobileNumber, String appId,
                           String deviceId, String timeStamp, String authSign, String reserve) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("time", timeStamp);
            jsonObject.put("auth", authSign);
            jsonObject.put("Reserve", reserve);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        service.getOrderId(appName, price, appVersion, mobileNumber, appId, deviceId, jsonObject.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String s) {
                        parseResult(s);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        callBack.orderIdFailInfo("网络错误，订单号请求失败");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 返回格式：{"msg":"success","orderId":"..","url":".."}
     */
    private void parseResult(String result) {
        String msg = null;
        String orderId = null;
        String url = null;
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject object = new JSONObject(result);
                msg = object.optString("msg");
                orderId = object.optString(HttpServerProperties.ORDER_ID);
                url = object.optString("url");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if ("success".equals(msg) && !TextUtils.isEmpty(orderId)) {
            callBack.orderIdComplete(orderId, url);
        } else {
            callBack.orderIdFailInfo(TextUtils.isEmpty(msg) ? "订单号请求失败" : msg);
        }
    }

    public interface OrderIdCallBack {

        void orderIdComplete(String orderId, String url);

        void orderIdFailInfo(String msg);
    }

    public interface OrderIdService {

        @GET(HttpServerProperties.ORDER_NUM)
        Observable<String> getOrderId(@Path(HttpServerProperties.PARAM_APP_NAME) String appName,
                                      @Path(HttpServerProperties.PARAM_PRICE) String price,
                                      @Path(HttpServerProperties.PARAM_APP_VERSION) String appVersion,
                                      @Path(HttpServerProperties.PARAM_MOBILE_NUMBER) String mobileNumber,
                                      @Path(HttpServerProperties.PARAM_APP_ID) String appId,
                                      @Path(HttpServerProperties.PARAM_DEVICE_ID) String deviceId,
                                      @Path(HttpServerProperties.PARAM_JSON) String json);
    }
}
