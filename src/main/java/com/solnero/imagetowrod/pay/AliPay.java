/*
 * Runs an Alipay payment in three stages that hand off to each other through callbacks. pay() asks
 * the pay server for a signed order string, which OrderInfoResult parses, and that string is
 * passed to the Alipay SDK's PayTask. PayTask's result map is posted to a Handler, where PayResult
 * extracts out_trade_no. The trade is then polled on the server until it reports success or the
 * tries run out. Every server request carries the Cookie from PROFILE, and the outcome reaches the
 * host only through CallBack. The isSuccess field links the polling subscriber to its completion
 * step.
 */
package com.solnero.imagetowrod.pay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.solnero.imagetowrod.constants.HttpServerProperties;
import com.solnero.imagetowrod.constants.PROFILE;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Path;

public class AliPay {

    /**
     * Must be an Activity because it is used both to build the ProgressDialog shown while polling
     * and to create PayTask.
     */
    private Activity context;
    private Retrofit retrofit;
    private PayService service;
    private CallBack callBack;


    public AliPay(Activity context, CallBack callBack) {
        this.context = context;
        // The interceptor reads PROFILE.getMyCookie() again on each request, so a cookie that
        // changes after construction is still sent.
        OkHttpClient httpClient = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request().newBuilder().addHeader("Cookie", PROFILE.getMyCookie()).build();
                return chain.proceed(request);
            }
        }).build();
        // Retrofit uses the first converter that accepts a type, so Scalars, listed first, returns
        // each String response body unparsed and Gson is not reached for these endpoints.
        retrofit = new Retrofit.Builder().client(httpClient).baseUrl(HttpServerProperties.PAY_HOST)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        service = retrofit.create(PayService.class);
        this.callBack = callBack;
    }

    /**
     * An empty or null orderId selects the endpoint without an order id; every other argument is
     * passed through unchanged.
     */
    public void pay(String appName, String price, String appVersion, String phoneNumber, String appId, String deviceId
            , String time, String authKey, String reserve, String orderId) {
        getOrderInfo(appName, price, appVersion, phoneNumber, appId, deviceId, time, authKey, reserve, orderId);
    }


    /**
     * Holds the last value from the polling stream and is read in onComplete. It is reset to false
     * after each verification so the next one starts from failure. The boolean inside the flatMap
     * below is a separate local variable.
     */
    boolean isSuccess = false;

    /**
     * 将支付宝返回的信息给服务器端验证支付结果,显示进度条,轮询
     */
    private void verifyPayResult(String trade_id) {
        // The dialog is shown before polling starts and is dismissed in both onError and
        // onComplete, so it closes however the stream ends.
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setTitle("提示");
        progressDialog.setMessage("检查支付结果");
        progressDialog.show();
        // repeatWhen subscribes to the searchOrder request again 2 seconds after each reply
        // completes, so the server is asked about every two seconds plus the request time.
        service.verifyPayResult(trade_id).repeatWhen(new Function<Observable<Object>, ObservableSource<?>>() {
            @Override
            public ObservableSource<?> apply(Observable<Object> objectObservable) throws Exception {
                return objectObservable.delay(2, TimeUnit.SECONDS);
            }
        }).flatMap(new Function<String, Observable<Boolean>>() {
            @Override
            public Observable<Boolean> apply(String result) {
                JSONObject object;
                String msg = null;
                boolean isSuccess = false;
                if (!TextUtils.isEmpty(result)) {
                    try {
                        object = new JSONObject(result);
                        msg = object.getString("msg");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (!TextUtils.isEmpty(msg) && TextUtils.equals("success", msg)) {
                        isSuccess = true;
                    } else {
                        isSuccess = false;
                    }
                }
                return Observable.just(isSuccess);
            }
        }).take(5)
                .takeUntil(new Predicate<Boolean>() {
                    // takeUntil stops the stream right after the first true, and take(5) above
                    // allows at most five replies. For example, replies fail, fail, success emit
                    // false, false, true and then complete with success. Five non-success replies
                    // end on false, which is reported as failure.
                    @Override
                    public boolean test(Boolean aBoolean) throws Exception {
                        return aBoolean;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Boolean b) {
                        // Because the stream stops at the first true, the last stored value is
                        // true only when the server confirmed the payment.
                        isSuccess = b;
                    }

                    @Override
                    public void onError(Throwable e) {
                        /**
                         * 验证错误
                         */
                        e.printStackTrace();
                        // Any failed poll request ends the whole polling stream here; the
                        // remaining tries are not made.
                        callBack.onFail("支付出错");
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onComplete() {
                        /**
                         * 验证完了,判断结果
                         */
                        if (isSuccess) {
                            callBack.onComplete();
                        } else {
                            callBack.onFail("支付失败");
                        }
                        // Reset so a later call to verifyPayResult does not inherit this result.
                        isSuccess = false;
                        progressDialog.dismiss();
                    }
                });
    }


    /**
     * 支付order接口定义
     */
    public interface PayService {
        /**
         * The JSON string is one path segment, which Retrofit URL-encodes because encoded is not
         * set.
         */
        @GET("ver2/app/paywithAlipay/{appName}/{price}/{appVersion}/{mobileNumber}/{appId}/{device_id}/{json}")
        Observable<String> getOrderInfo(
                @Path("appName") String appName, @Path("price") String price
                , @Path("appVersion") String appVersion, @Path("mobileNumber") String phoneNumber
                , @Path("appId") String appId, @Path("device_id") String deviceId
                , @Path("json") String jsonStr);

        /**
         * Same path as above with the order id appended as a final segment.
         */
        @GET("ver2/app/paywithAlipay/{appName}/{price}/{appVersion}/{mobileNumber}/{appId}/{device_id}/{json}/{orderId}")
        Observable<String> getOrderInfoWithOrderId(
                @Path("appName") String appName, @Path("price") String price
                , @Path("appVersion") String appVersion, @Path("mobileNumber") String phoneNumber
                , @Path("appId") String appId, @Path("device_id") String deviceId
                , @Path("json") String jsonStr, @Path("orderId") String orderId);

        /**
         * The reply is expected to be JSON whose "msg" equals "success" once the trade is paid;
         * that check is in verifyPayResult.
         */
        @GET("ver2/searchOrder/{out_trade_no}")
        Observable<String> verifyPayResult(@Path("out_trade_no") String out_trade_no);
    }


    /**
     * payV2 blocks until the Alipay flow returns, so it runs on the io thread of the order
     * request. The result is posted to the handler to continue on the handler's thread.
     */
    private void requestAliPay(Activity activity, String orderInfo) {
        PayTask alipay = new PayTask(activity);
        Map<String, String> result = alipay.payV2(orderInfo, true);
        Message msg = new Message();
        msg.what = 0;
        msg.obj = result;
        handler.sendMessage(msg);
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs AliPay, so
     * verifyPayResult and its ProgressDialog run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The cast is safe because requestAliPay is the only sender, and it always posts the
            // map returned by payV2.
            PayResult payResult = new PayResult((Map<String, String>) msg.obj);
            String out_trade_no = payResult.getOut_trader_id();
            // A missing out_trade_no means the result JSON was absent or not in the expected
            // shape, so the call fails without polling.
            if (!TextUtils.isEmpty(out_trade_no)) {
                verifyPayResult(out_trade_no);
            } else {
                callBack.onFail("支付失败");
            }
        }
    };

    /**
     * Wraps the map returned by payV2 and exposes its "resultStatus", "memo" and "result" entries,
     * plus the out_trade_no parsed from "result".
     */
    class PayResult {


        /**
         * 同步返回需要验证的信息
         */
        private PayResponse payResponse;

        /**
         * 商户订单号,用于查询订单
         */
        private String out_trader_id;

        /**
         * 同步返回的结果状态
         */
        private String resultStatus;

        /**
         * 同步请求返回信息
         */
        private String memo;

        /**
         * 同步返回验证信息
         */
        private String result;

        /**
         * A null map leaves every field null, and the handler then reports failure.
         */
        public PayResult(Map<String, String> rawResult) {
            /**
             * result 形如
             * {"alipay_trade_app_pay_response":{...,"out_trade_no":"..."},"sign":"..."}
             */
            if (rawResult == null) {
            } else {
                for (String key : rawResult.keySet()) {

                }
                // Only these three keys are read and any other keys are ignored.
                for (String key : rawResult.keySet()) {
                    if (TextUtils.equals(key, "resultStatus")) {
                        resultStatus = rawResult.get(key);
                    } else if (TextUtils.equals(key, "result")) {
                        result = rawResult.get(key);
                        try {
                            // The trade number sits one level down, as in
                            // {"alipay_trade_app_pay_response":{"out_trade_no":"X"}}, which yields
                            // "X". If any level is missing or malformed, out_trader_id stays null.
                            out_trader_id = new JSONObject(result).getJSONObject("alipay_trade_app_pay_response")
                                    .getString("out_trade_no");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (TextUtils.equals(key, "memo")) {
                        memo = rawResult.get(key);
                    }

                }
            }
        }

        @Override
        public String toString() {
            // Gives a readable form of the three raw values, each wrapped in braces; a missing
            // value prints as null.
            return "resultStatus={" + resultStatus + "};memo={" + memo
                    + "};result={" + result + "}";
        }

        public String getOut_trader_id() {
            return out_trader_id;
        }


        public String getResultStatus() {
            return resultStatus;
        }

        public String getMemo() {
            return memo;
        }

        public String getResult() {
            return result;
        }

        public PayResponse getPayResponse() {
            return payResponse;
        }
    }


    /**
     * 阿里支付返回信息
     */
    class PayResponse {
        /**
         * The field names equal the keys of the alipay_trade_app_pay_response object that
         * PayResult reads out_trade_no from.
         */
        String code;
        String msg;
        String app_id;
        String auth_app_id;
        String charset;
        String timestamp;
        String total_amount;
        String trade_no;
        String seller_id;
        String out_trade_no;


        public String getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }

        public String getApp_id() {
            return app_id;
        }

        public String getAuth_app_id() {
            return auth_app_id;
        }

        public String getCharset() {
            return charset;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getTotal_amount() {
            return total_amount;
        }

        public String getTrade_no() {
            return trade_no;
        }

        public String getSeller_id() {
            return seller_id;
        }

        public String getOut_trade_no() {
            return out_trade_no;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public void setApp_id(String app_id) {
            this.app_id = app_id;
        }

        public void setAuth_app_id(String auth_app_id) {
            this.auth_app_id = auth_app_id;
        }

        public void setCharset(String charset) {
            this.charset = charset;
        }

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }

        public void setTotal_amount(String total_amount) {
            this.total_amount = total_amount;
        }

        public void setTrade_no(String trade_no) {
            this.trade_no = trade_no;
        }

        public void setSeller_id(String seller_id) {
            this.seller_id = seller_id;
        }

        public void setOut_trade_no(String out_trade_no) {
            this.out_trade_no = out_trade_no;
        }

        @Override
        public String toString() {
            return "PayResponse{" +
                    "code='" + code + '\'' +
                    ", msg='" + msg + '\'' +
                    ", app_id='" + app_id + '\'' +
                    ", auth_app_id='" + auth_app_id + '\'' +
                    ", charset='" + charset + '\'' +
                    ", timestamp='" + timestamp + '\'' +
                    ", total_amount='" + total_amount + '\'' +
                    ", trade_no='" + trade_no + '\'' +
                    ", seller_id='" + seller_id + '\'' +
                    ", out_trade_no='" + out_trade_no + '\'' +
                    '}';
        }
    }


    /**
     * Builds the auth JSON and fetches the order string, choosing the endpoint by whether orderId
     * is empty. On success it starts the Alipay SDK flow.
     */
    private void getOrderInfo(String appName, String price, String appVersion, String phoneNumber
            , String appId, String deviceId, String timeStamp, String authKey, String reserve, String orderId) {
        // Produces {"time":...,"auth":...,"Reserve":...}. org.json drops a key whose value is null
        // instead of storing it.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("time", timeStamp);
            jsonObject.put("auth", authKey);
            jsonObject.put("Reserve", reserve);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The two branches differ only in the endpoint called; their subscribers behave the same.
        if (TextUtils.isEmpty(orderId)) {

            // Parsing runs on the io thread, and observeOn(io) keeps onNext there too.
            service.getOrderInfo(appName, price, appVersion, phoneNumber, appId, deviceId, jsonObject.toString())
                    .map(new Function<String, OrderInfoResult>() {
                        @Override
                        public OrderInfoResult apply(String s) {
                            OrderInfoResult orderInfoResult = new OrderInfoResult();
                            orderInfoResult.init(s);
                            return orderInfoResult;
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new Observer<OrderInfoResult>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(OrderInfoResult s) {
                            // Called before the success check, so the host's dialog closes whether
                            // or not an order was returned. onError does not call it.
                            callBack.cancelProcessDialog();
                            if (s.isSuccess) {
                                // This runs on an io thread, which the blocking payV2 call inside
                                // requestAliPay requires.
                                requestAliPay(context, s.orderInfoStr);
                            } else {
                                callBack.onFail("获取订单失败");
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Network failures reach here, and so do non-2xx HTTP replies, which
                            // Retrofit's RxJava adapter turns into errors for a body-typed
                            // Observable.
                            callBack.onFail("获取订单失败!");
                        }

                        @Override
                        public void onComplete() {

                        }
                    });


        } else {
            // Same pipeline as above, but the order id is sent as an extra path segment.
            service.getOrderInfoWithOrderId(appName, price, appVersion, phoneNumber, appId, deviceId, jsonObject.toString(), orderId)
                    .map(new Function<String, OrderInfoResult>() {
                        @Override
                        public OrderInfoResult apply(String s) {
                            OrderInfoResult orderInfoResult = new OrderInfoResult();
                            orderInfoResult.init(s);
                            return orderInfoResult;
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new Observer<OrderInfoResult>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(OrderInfoResult s) {
                            callBack.cancelProcessDialog();
                            if (s.isSuccess) {
                                requestAliPay(context, s.orderInfoStr);
                            } else {
                                callBack.onFail("获取订单失败");
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            callBack.onFail("获取订单失败!");
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }


    }

    /**
     * 支付结果回调
     */
    public interface CallBack {
        /**
         * Called only after the server confirmed the trade during polling.
         */
        void onComplete();

        void onFail(String msg);

        /**
         * Called from an io thread once the order reply arrives, not on the main thread.
         */
        void cancelProcessDialog();
    }


    /**
     * Parses the order reply: "msg" must equal "success", and then "responseData" holds the order
     * string passed to PayTask.
     */
    class OrderInfoResult {

        private static final String PARAM_VALUE_SUCCESS = "success";


        /**
         * msg
         * responseData
         */
        private static final String PARAM_ORDER_INFO = "responseData";

        private static final String PARAM_ORDER_MSG = "msg";

        String msg;
        String orderInfoStr;
        Map<String, String> orderInfo;
        boolean isSuccess = false;

        void init(String jsonStr) {
            // HTML-escaped ampersands are undone first because the order string is split on "&" in
            // genOrdInfo.
            jsonStr = jsonStr.replaceAll("&amp;", "&");
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(jsonStr);
                // A missing "msg" or "responseData" throws JSONException, which is caught below
                // and leaves isSuccess false.
                msg = jsonObject.getString(PARAM_ORDER_MSG);
                if (PARAM_VALUE_SUCCESS.equals(msg)) {
                    orderInfoStr = jsonObject.getString(PARAM_ORDER_INFO);
                    orderInfo = genOrdInfo(orderInfoStr);
                    isSuccess = true;
                } else {
                    isSuccess = false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                isSuccess = false;
            }
        }

        /**
         * Splits "k=v&k=v" into a map and returns null for an empty input.
         */
        private Map<String, String> genOrdInfo(String orderInfo) {
            Map<String, String> ordInfoMap = null;
            if (TextUtils.isEmpty(orderInfo)) {
                return ordInfoMap;
            }
            ordInfoMap = new HashMap<>();
            String[] split_params = orderInfo.split("&");
            for (String params : split_params) {
                // Pairs that do not split into exactly two parts are skipped. For example,
                // "a=1&b=&c=x=y" gives {a=1}, since "b=" splits to one part and "c=x=y" to three.
                String[] split_key_value = params.split("=");
                if (split_key_value.length == 2) {
                    ordInfoMap.put(split_key_value[0], split_key_value[1]);
                }
            }
            return ordInfoMap;
        }
    }
}
