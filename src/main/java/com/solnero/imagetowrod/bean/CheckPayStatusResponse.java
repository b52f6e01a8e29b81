package com.solnero.imagetowrod.bean;

/**
 * 订单状态查询结果（Gson 解析）：msg 为 "success" 时 responseData[0].order_status 为 "3" 表示已支付
 */
public class CheckPayStatusResponse {

    private String msg;
    private OrderBean[] responseData;

    public String getMsg() {
        return msg;
    }

    public OrderBean[] getResponseData() {
        return responseData;
    }
}
