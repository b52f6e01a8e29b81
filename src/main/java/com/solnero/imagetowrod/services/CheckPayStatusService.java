package com.solnero.imagetowrod.services;

import com.solnero.imagetowrod.constants.HttpServerProperties;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 查询订单支付状态（Retrofit 接口，基地址 HttpServerProperties.PAY_HOST）
 */
public interface CheckPayStatusService {

    @GET(HttpServerProperties.VERIFY_TRADE_RESULT_URL)
    Observable<String> checkPayStatus(@Path(HttpServerProperties.PARAM_OUT_TRADE_NO) String orderNum,
                                      @Query("timestamp") String timestamp);
}
