package com.solnero.imagetowrod.bean;

import java.io.Serializable;

/**
 * 授权登录返回的用户数据：auth 为数字字符串（1 表示VIP）
 */
public class ResponseData implements Serializable {

    private String msg;
    private String auth;
    private String mobile;
    private String product_price;
    private AuthInfo auth_info;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getAuth() {
        return auth;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getProduct_price() {
        return product_price;
    }

    public void setProduct_price(String product_price) {
        this.product_price = product_price;
    }

    public AuthInfo getAuth_info() {
        return auth_info;
    }

    public void setAuth_info(AuthInfo auth_info) {
        this.auth_info = auth_info;
    }
}
