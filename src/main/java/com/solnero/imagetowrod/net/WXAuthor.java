/*
 * Performs a WeChat authorization login against the pay host and reports the parsed result back to
 * the Context that created it. The constructor builds a private Retrofit client that adds a cookie
 * header to every request and returns bodies as plain strings. authorAction sends one GET, parses
 * the JSON into a WxTokenBean on an io thread, and turns success or failure into a Message. The
 * Handler then calls the CallBack on the thread that constructed this object, so construction must
 * happen on a thread with a Looper, normally the main thread.
 */
package com.solnero.imagetowrod.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.solnero.imagetowrod.bean.AuthInfo;
import com.solnero.imagetowrod.bean.ResponseData;
import com.solnero.imagetowrod.bean.WxTokenBean;
import com.solnero.imagetowrod.constants.HttpServerProperties;
import com.solnero.imagetowrod.constants.PROFILE;
import com.solnero.imagetowrod.util.JsonUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Path;

public class WXAuthor {

    private Retrofit retrofit;
    private WXAuthorService service;
    private CallBack callBack;

    public WXAuthor(Context context) {

        OkHttpClient httpClient = new OkHttpClient.Builder()

                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // The cookie is read on every request, so a newly stored cookie applies to
                        // the next call; OkHttp rejects a null header value, so getMyCookie must
                        // not return null here.
                        String cookie = PROFILE.getMyCookie();
                        Request request = chain.request()
                                .newBuilder()
                                .addHeader("Cookie", cookie)
                                .build();
                        return chain.proceed(request);
                    }
                })
                .build();

        // The scalars converter is what lets WXAuthorService return Observable<String>; the JSON
        // is decoded by hand in parseData instead.
        retrofit = new Retrofit.Builder()
                .client(httpClient)
                .baseUrl(HttpServerProperties.PAY_HOST)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();

        service = retrofit.create(WXAuthorService.class);

        // The Context must implement CallBack, or this cast throws ClassCastException during
        // construction.
        callBack = (CallBack) context;

    }

    public void authorAction(String product_id, String auth_type, String device_id, String code){
        service.authorAction(product_id, auth_type, device_id, code)
                .map(new Function<String, WxTokenBean>() {
                    @Override
                    public WxTokenBean apply( String s) throws Exception {

                        // An empty body also makes parseData return null, and RxJava 2 forbids
                        // null from map, so that case too ends in onError rather than onNext.
                        return parseData(s);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Observer<WxTokenBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(WxTokenBean result) {

                        // Only a code equal to "1" counts as success; a bean whose responseData
                        // was absent still passes this check and reaches onComplete with no
                        // responseData set.
                        if ("1".equals(result.getCode())) {
                            Message message = new Message();
                            message.what = 1;
                            message.obj = result;
                            // Posting through mHandler moves the result from the io thread to the
                            // Handler's thread before any CallBack method runs.
                            mHandler.sendMessage(message);
                        } else {
                            Message message = new Message();
                            message.what = 2;
                            message.obj = "授权失败";
                            mHandler.sendMessage(message);
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network errors, HTTP failures and parse failures all collapse into the
                        // same what 2 message with a fixed text, so the callback cannot tell them
                        // apart.
                        Message message = new Message();
                        message.what = 2;
                        message.obj = "授权失败";
                        mHandler.sendMessage(message);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Builds the bean in three levels: top-level code and msg, then responseData parsed from its
     * own string value, then auth_info parsed from a string inside that. Once responseData is
     * present, auth_info is required, since a missing or non-object value makes the JSONObject
     * constructor throw.
     */
    private WxTokenBean parseData(String s) {

        WxTokenBean wxTokenBean=null;
        try {
            if (!TextUtils.isEmpty(s)) {
                wxTokenBean=new WxTokenBean();
                JSONObject object = new JSONObject(s);
                wxTokenBean.setCode(JsonUtils.getJsonValue(object, "code"));
                wxTokenBean.setMsg(JsonUtils.getJsonValue(object, "msg"));
                if(!TextUtils.isEmpty(JsonUtils.getJsonValue(object, "responseData"))) {
                    JSONObject response = new JSONObject(JsonUtils.getJsonValue(object, "responseData"));
                    ResponseData responseData=new ResponseData();
                    responseData.setMsg(JsonUtils.getJsonValue(response, "msg"));
                    responseData.setAuth(JsonUtils.getJsonValue(response, "auth"));
                    responseData.setMobile(JsonUtils.getJsonValue(response, "mobile"));
                    responseData.setProduct_price(JsonUtils.getJsonValue(response, "product_price"));
                    AuthInfo authInfo=new AuthInfo();
                    JSONObject info = new JSONObject(JsonUtils.getJsonValue(response, "auth_info"));
                    authInfo.setAccess_token(JsonUtils.getJsonValue(info, "access_token"));
                    authInfo.setCity(JsonUtils.getJsonValue(info, "city"));
                    authInfo.setCountry(JsonUtils.getJsonValue(info, "country"));
                    authInfo.setHeadimgurl(JsonUtils.getJsonValue(info, "headimgurl"));
                    authInfo.setLanguage(JsonUtils.getJsonValue(info, "language"));
                    authInfo.setNickname(JsonUtils.getJsonValue(info, "nickname"));
                    authInfo.setOpenid(JsonUtils.getJsonValue(info, "openid"));
                    String privilege=JsonUtils.getJsonValue(info, "privilege");
                    // privilege is set only when it holds a JSON array; for example ["a","b"]
                    // yields a two-element list, and any other value leaves the field unset.
                    if(JsonUtils.isJsonArray(privilege)){
                        JSONArray array=new JSONArray(privilege);
                        List<String> list=new ArrayList<>();
                        for(int i=0;i<array.length();i++){
                            list.add(array.getString(i));
                        }
                        authInfo.setPrivilege(list);
                    }
                    authInfo.setProvince(JsonUtils.getJsonValue(info, "province"));
                    authInfo.setScope(JsonUtils.getJsonValue(info, "scope"));
                    authInfo.setSex(JsonUtils.getJsonValue(info, "sex"));
                    authInfo.setUnionid(JsonUtils.getJsonValue(info, "unionid"));
                    responseData.setAuth_info(authInfo);
                    wxTokenBean.setResponseData(responseData);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            // 数据不完整不能当作授权成功：返回null，map 转到 onError（授权失败）
            wxTokenBean = null;
        }
        return wxTokenBean;
    }


    /**
     * The no-argument Handler binds to the Looper of the thread creating WXAuthor, because this
     * field initializer runs during construction. what 1 carries a WxTokenBean and what 2 a
     * String; any other code calls neither method.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    callBack.onComplete((WxTokenBean) msg.obj);
                    break;
                case 2:
                    callBack.onFail((String) msg.obj);
                    break;
            }
            super.handleMessage(msg);
        }
    };



    /**
     * Implemented by the Context passed to the constructor; its methods run on the Handler's
     * thread.
     */
    public interface CallBack{

        void onComplete(WxTokenBean message);

        void onFail(String message);
    }
    /**
     * The four values fill URL path segments in the order of the template, and the Observable
     * emits the body text unparsed.
     */
    public interface WXAuthorService {

        @GET("ver2/AuthLogin/{product_id}/{auth_type}/{device_id}/{code}")
        Observable<String> authorAction(@Path(value = "product_id")String product_id,
                                             @Path(value = "auth_type")String auth_type,
                                             @Path(value = "device_id")String device_id,
                                             @Path(value = "code")String code);
    }

}
