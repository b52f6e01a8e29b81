package com.solnero.imagetowrod.bean;

import java.io.Serializable;

/**
 * 微信/QQ 授权登录接口的返回结果：code 为 "1" 表示成功
 */
public class WxTokenBean implements Serializable {

    private String code;
    private String msg;
    private ResponseData responseData;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public ResponseData getResponseData() {
        return responseData;
    }

    public void setResponseData(ResponseData responseData) {
        this.responseData = responseData;
    }
}
