/*
 * Holds one purchase order: its title, price, order id and one of two payment ways. It also keeps
 * a display string of the price, prefixed with "¥" and fixed to two decimals. The constructor and
 * setPrice both rebuild that string, while setPriceStr can replace it until the next setPrice
 * call.
 */
package com.solnero.imagetowrod.bean;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.Serializable;
import java.text.DecimalFormat;

public class OrderInfo implements Serializable{
    private String priceStr;
    private Double price;
    private String title; // 充值项目名称
    private String orderId;  // 订单编号
    private PayWay payWay;

    /**
     * Worked example: a price of 12.5 gives priceStr "¥12.50"; payWay may be null per its
     * annotation.
     */
    public OrderInfo(@NonNull String title, @NonNull Double price, @Nullable PayWay payWay, String orderId) {
        this.price = price;
        this.title = title;
        this.orderId = orderId;
        this.payWay = payWay;
        // The pattern forces two decimals and at least one integer digit with no grouping, so
        // 1234.567 becomes "1234.57" and 0.5 becomes "0.50".
        DecimalFormat df = new DecimalFormat("######0.00");
        this.priceStr = "¥" + df.format(price);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPrice(Double price) {
        this.price = price;
        DecimalFormat df = new DecimalFormat("######0.00");
        this.priceStr = "¥" + df.format(price);
    }

    public void setPayWay(PayWay payWay) {
        this.payWay = payWay;
    }

    public void setPriceStr(String priceStr) {
        this.priceStr = priceStr;
    }

    public String getPriceStr() {
        return priceStr;
    }

    public PayWay getPayWay() {
        return payWay;
    }

    public String getTitle() {
        return title;
    }

    public Double getPrice() {
        return price;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public enum PayWay {
        WX, ALI
    }
}
