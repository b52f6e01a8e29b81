/*
 * Starts a WeChat payment. pay() checks that WeChat is installed, resets the previous result and
 * fetches prepay parameters from the pay server, with the Cookie from PROFILE on each request.
 * Each reply is parsed in onNext into either prepayIDInfo or errorMsg. When the request completes,
 * callPayRequest turns that state into a PayReq sent through IWXAPI, or into a failure callback.
 * The request's Disposable is kept so clear() can cancel it.
 */
package com.solnero.imagetowrod.pay;

import android.content.Context;
import android.text.TextUtils;

import com.solnero.imagetowrod.constants.HttpServerProperties;
import com.solnero.imagetowrod.constants.PROFILE;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Path;

public class WeChatPay {

    private IWXAPI api;
    private CallBack callBack;
    /**
     * Written by parseOrderInfoResult and read by callPayRequest on completion. It is reset by
     * pay(), so a result from an earlier call is never reused.
     */
    private PrepayIDInfo prepayIDInfo;
    /**
     * Holds the server's "msg" when the reply's code is not success. It stays null when parsing
     * itself failed.
     */
    private String errorMsg;
    /**
     * Only the latest request's disposable is kept; a new pay() overwrites it.
     */
    private Disposable disposable;

    public static final String PARAM_ERROR_MSG = "msg";
    public static final String PARAM_ERROR_CODE = "code";
    /**
     * The reply's "code" must equal this value for the prepay data to be read.
     */
    public static final int ERROR_CODE_SUCCESS = 1;

    /**
     * Registers the app id with WeChat once per instance; clear() unregisters it.
     */
    public WeChatPay(Context context, String wxAppId, CallBack callBack) {
        api = WXAPIFactory.createWXAPI(context, wxAppId, false);
        api.registerApp(wxAppId);
        this.callBack = callBack;
    }

    public void pay(String appName, String price, String appVersion, String phoneNumber,
                    String appId, String deviceId, String timeStamp, String authKey, String reserve, String orderId) {
        // Without an installed WeChat app no request is made, and the failure is reported right
        // away.
        if (!api.isWXAppInstalled()) {
            callBack.onFail("微信未安装!");
        } else {
            prepayIDInfo = null;
            errorMsg = null;
            getPrepayId(appName, price, appVersion, phoneNumber, appId, deviceId, timeStamp, authKey, reserve, orderId);
        }
    }


    /**
     * Runs after the reply completes. For example, code 0 with msg "x" reports "x". Code 1 with a
     * missing "sign" yields an info object whose isReady is false, so the default message is
     * reported.
     */
    private void callPayRequest() {
        // 调起微信支付
        if (null != prepayIDInfo && prepayIDInfo.isReady()) {
            sendPayRequest(prepayIDInfo);
        } else {
            callBack.onFail(errorMsg != null ? errorMsg : "获取订单失败");
        }
    }

    /**
     * 发送支付信息,开始支付
     */
    private void sendPayRequest(PrepayIDInfo info) {
        // Copies each server-supplied field into the SDK request. extData is the fixed default
        // from PrepayIDInfo.
        PayReq req = new PayReq();
        req.appId = info.getAppId();
        req.partnerId = info.getPartnerId();
        req.prepayId = info.getPrepayId();
        req.nonceStr = info.getNonceStr();
        req.timeStamp = info.getTimeStamp();
        req.packageValue = info.getPackageValue();
        req.sign = info.getSign();
        req.extData = info.getExtData();
        // sendReq only hands the request to WeChat; the payment result is not returned here.
        api.sendReq(req);
    }

    /**
     * 从服务器获取预支付信息
     *
     * @param reserve   generate json str like
     *                  {
     *                  "time":<time>,
     *                  "auth":<authKey>,
     *                  "Reserve":<reserve>
     *                  }
     * @param orderId if not empty, getPrepayIdWithOrderId is used
     */
    private void getPrepayId(String appName, String price, String appVersion, String phoneNumber
            , String appId, String deviceId, String timeStamp, String authKey, String reserve, String orderId) {
        // Produces {"time":...,"auth":...,"Reserve":...}. A null value leaves its key out.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("time", timeStamp);
            jsonObject.put("auth", authKey);
            jsonObject.put("Reserve", reserve);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A new client and Retrofit are built on every pay call, each reading the cookie per
        // request.
        OkHttpClient httpClient = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request().newBuilder().addHeader("Cookie", PROFILE.getMyCookie()).build();
                return chain.proceed(request);
            }
        }).build();
        // Only the Scalars converter is registered, so the endpoints must return String.
        Retrofit retrofit = new Retrofit.Builder().client(httpClient).baseUrl(HttpServerProperties.PAY_HOST).
                addCallAdapterFactory(RxJava2CallAdapterFactory.create()).
                addConverterFactory(ScalarsConverterFactory.create()).build();


        // An empty or null orderId selects the endpoint without an order id.
        if (TextUtils.isEmpty(orderId)) {
            RequestServers requestServers = retrofit.create(RequestServers.class);
            Observable<String> observable = requestServers.getPrepayId(appName, price, appVersion, phoneNumber
                    , appId, deviceId, jsonObject.toString());
            observable
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<String>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // Stored so clear() can cancel this request before it completes.
                            disposable = d;
                        }

                        @Override
                        public void onNext(String value) {
                            // Only records the parsed state. Acting on it waits for onComplete, on
                            // the main thread because of observeOn.
                            parseOrderInfoResult(value);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // onComplete does not follow an error, so callPayRequest is skipped
                            // and only this failure is reported.
                            e.printStackTrace();
                            callBack.onFail("获取预支付订单失败!");
                        }

                        @Override
                        public void onComplete() {
                            callPayRequest();
                        }
                    });
        } else {
            RequestServers requestServers = retrofit.create(RequestServers.class);
            // Same flow as above with the order id as an extra path segment.
            Observable<String> observable = requestServers.getPrepayIdWithOrderId(appName, price, appVersion, phoneNumber
                    , appId, deviceId, jsonObject.toString(), orderId);
            observable
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<String>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposable = d;
                        }

                        @Override
                        public void onNext(String value) {
                            parseOrderInfoResult(value);
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            callBack.onFail("获取预支付订单失败!");
                        }

                        @Override
                        public void onComplete() {
                            callPayRequest();
                        }
                    });
        }
    }


    public interface RequestServers {
        /**
         * The JSON string is one path segment, which Retrofit URL-encodes.
         */
        @GET("ver2/app/paywithWeixin/{appName}/{price}/{appVersion}/{mobileNumber}/{appId}/{device_id}/{json}")
        Observable<String> getPrepayId(
                @Path("appName") String appName, @Path("price") String price
                , @Path("appVersion") String appVersion, @Path("mobileNumber") String phoneNumber
                , @Path("appId") String appId, @Path("device_id") String deviceId
                , @Path("json") String jsonStr);

        @GET("ver2/app/paywithWeixin/{appName}/{price}/{appVersion}/{mobileNumber}/{appId}/{device_id}/{json}/{orderId}")
        Observable<String> getPrepayIdWithOrderId(
                @Path("appName") String appName, @Path("price") String price
                , @Path("appVersion") String appVersion, @Path("mobileNumber") String phoneNumber
                , @Path("appId") String appId, @Path("device_id") String deviceId
                , @Path("json") String jsonStr, @Path("orderId") String orderId);
    }


    /**
     * 解析服务器返回信息
     */
    private void parseOrderInfoResult(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            // A missing or non-integer "code" throws and is caught below, leaving both
            // prepayIDInfo and errorMsg null.
            int code = jsonObject.getInt(PARAM_ERROR_CODE);
            if (code == ERROR_CODE_SUCCESS) {
                //成功
                JSONObject responseDataObj = jsonObject.getJSONObject(PrepayIDInfo.TAG);
                // The prepay fields are read from the nested "responseData" object.
                prepayIDInfo = PrepayIDInfo.from(responseDataObj);
            } else {
                //失败,获取错误信息（onComplete 时由 callPayRequest 回调）
                errorMsg = jsonObject.getString(PARAM_ERROR_MSG);
            }
        } catch (JSONException e) {
            // A parse failure sets neither field, so callPayRequest falls back to the default
            // failure message.
            e.printStackTrace();
        }
    }

    /**
     * Holds the signed prepay parameters returned by the server, and whether all of them were
     * read.
     */
    public static class PrepayIDInfo {
        private static final String TAG = "responseData";
        private static final String PARAM_APP_ID = "appid";
        private static final String PARAM_PARTNER_ID = "partnerid";
        private static final String PARAM_PREPAY_ID = "prepayid";
        private static final String PARAM_NONCE_STR = "noncestr";
        private static final String PARAM_TIME_STAMP = "timestamp";
        private static final String PARAM_PACKAGE = "package";
        private static final String PARAM_SIGN = "sign";
        private String appId;
        private String partnerId;
        private String prepayId;
        private String nonceStr;
        private String timeStamp;
        private String packageValue;
        private String sign;
        private String extData = "app data";
        /**
         * Becomes true only when every required key was read in from.
         */
        private boolean isReady = false;

        /**
         * 解析PrepayID信息设置参数
         *
         * @param object 从服务器返回的PrepayID内容
         */
        static PrepayIDInfo from(JSONObject object) {
            // The seven keys are read in order, and a missing one throws. Fields read before it
            // stay set while isReady stays false. For example, a missing "noncestr" leaves appId,
            // partnerId and prepayId filled but isReady false.
            PrepayIDInfo prepayIDInfo = new PrepayIDInfo();
            try {
                prepayIDInfo.setAppId(object.getString(PARAM_APP_ID));
                prepayIDInfo.setPartnerId(object.getString(PARAM_PARTNER_ID));
                prepayIDInfo.setPrepayId(object.getString(PARAM_PREPAY_ID));
                prepayIDInfo.setNonceStr(object.getString(PARAM_NONCE_STR));
                prepayIDInfo.setTimeStamp(object.getString(PARAM_TIME_STAMP));
                prepayIDInfo.setPackageValue(object.getString(PARAM_PACKAGE));
                prepayIDInfo.setSign(object.getString(PARAM_SIGN));
                // Reached only after all seven reads succeed.
                prepayIDInfo.setIsReady(true);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return prepayIDInfo;
        }

        public boolean isReady() {
            return isReady;
        }

        public void setIsReady(boolean isReady) {
            this.isReady = isReady;
        }

        public String getPackageValue() {
            return packageValue;
        }

        public void setPackageValue(String packageValue) {
            this.packageValue = packageValue;
        }

        public String getAppId() {
            return appId;
        }

        public String getPartnerId() {
            return partnerId;
        }

        public String getPrepayId() {
            return prepayId;
        }

        public String getNonceStr() {
            return nonceStr;
        }

        public String getTimeStamp() {
            return timeStamp;
        }

        public String getSign() {
            return sign;
        }

        public String getExtData() {
            return extData;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public void setPartnerId(String partnerId) {
            this.partnerId = partnerId;
        }

        public void setPrepayId(String prepayId) {
            this.prepayId = prepayId;
        }

        public void setNonceStr(String nonceStr) {
            this.nonceStr = nonceStr;
        }

        public void setTimeStamp(String timeStamp) {
            this.timeStamp = timeStamp;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }

        @Override
        public String toString() {
            // Lists the seven server fields one per line; extData and isReady are not included.
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(appId).append("\r\n")
                    .append(partnerId).append("\r\n")
                    .append(prepayId).append("\r\n")
                    .append(nonceStr).append("\r\n")
                    .append(timeStamp).append("\r\n")
                    .append(packageValue).append("\r\n")
                    .append(sign).append("\r\n");

            return stringBuilder.toString();
        }
    }


    /**
     * Disposing first stops a pending reply from reaching the callbacks. Unregistering and
     * dropping prepayIDInfo then release the WeChat link and the last result.
     */
    public void clear() {
        if (disposable != null) {
            disposable.dispose();
        }
        api.unregisterApp();
        prepayIDInfo = null;
    }

    /**
     * onFail receives either the server's message or a fixed fallback text.
     */
    public interface CallBack {
        //支付完成
        void onComplete();

        //支付失败
        void onFail(String msg);

    }
}
