package com.solnero.imagetowrod.bean;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单实体
 */
public class OrderBean {

    private static final String TAG_CREATE_TIME = "create_time";
    private static final String TAG_META_VALUE = "meta_value";
    private static final String TAG_ORDER_NUM = "order_num";
    private static final String TAG_ORDER_STATUS = "order_status";
    private static final String TAG_PRODUCT = "product";
    private static final String TAG_PRODUCT_PRICE = "product_price";
    private static final String TAG_RESERVATION = "orderName";

    private String order_num;// 订单号
    private String order_status;//订单状态： 1 去付款   3 已付款    5 已退款    6 预退款
    private String create_time;// 创建时间
    private String OrderName;// 订单备注名称
    private double product_price;// 应付金额
    private String product; // 产品名称

    public OrderBean() {

    }

    public String getOrder_num() {
        return order_num;
    }

    public String getOrder_status() {
        return order_status;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getOrderName() {
        return OrderName;
    }

    public Double getProduct_price() {
        return product_price;
    }

    public String getProduct() {
        return product;
    }

    public void setOrder_num(String order_num) {
        this.order_num = order_num;
    }

    public void setOrder_status(String order_status) {
        this.order_status = order_status;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setOrderName(String orderName) {
        OrderName = orderName;
    }

    public void setProduct_price(Double product_price) {
        this.product_price = product_price;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getPriceStr(){

        return "¥" + product_price;
    }

    public  static ArrayList<OrderBean> parseFromJsonArray(JSONArray ordersArray) {

        ArrayList<OrderBean> orders = null;

        // 数据为空时返回 null
        if (ordersArray == null || ordersArray.length() == 0) {

            return null;
        }

        orders = new ArrayList<OrderBean>();

        for (int i = 0; i < ordersArray.length(); i++) {

            try {

                JSONObject orderObject = ordersArray.getJSONObject(i);

                if (orderObject.has(OrderBean.TAG_ORDER_NUM) && orderObject.has(OrderBean.TAG_ORDER_STATUS)
                        && orderObject.has(OrderBean.TAG_CREATE_TIME) && orderObject.has(OrderBean.TAG_META_VALUE)
                        && orderObject.has(OrderBean.TAG_PRODUCT) && orderObject.has(OrderBean.TAG_PRODUCT_PRICE)) {

                    String orderNum = orderObject.getString(OrderBean.TAG_ORDER_NUM);
                    String orderStatus = orderObject.getString(OrderBean.TAG_ORDER_STATUS);
                    String createTime = orderObject.getString(OrderBean.TAG_CREATE_TIME);
                    String metaValue = orderObject.getString(OrderBean.TAG_META_VALUE);
                    String product = orderObject.getString(OrderBean.TAG_PRODUCT);
                    String productPrice = orderObject.getString(OrderBean.TAG_PRODUCT_PRICE);

                    switch (orderStatus) {

                        case "1":

                            orderStatus = "去付款";
                            break;

                        case "3":

                            orderStatus = "已付款";
                            break;

                        case "5":

                            orderStatus = "已退款";
                            break;

                        case "6":

                            orderStatus = "预退款";
                            break;

                        default:

                            orderStatus = "未知";

                    }

                    // 如果没有备注则使用产品名作为备注名
                    String reservation = product;

                    // 解析metaValue json 字符串并获取备注名
                    if (!TextUtils.isEmpty(metaValue) && !"null".equals(metaValue)) {

                        JSONObject metaJson = new JSONObject(metaValue);

                        if (metaJson.has(OrderBean.TAG_RESERVATION)) {

                            reservation = metaJson.getString(OrderBean.TAG_RESERVATION);
                        }
                    }

                    OrderBean order = new OrderBean();
                    order.setOrder_num(orderNum);
                    order.setOrder_status(orderStatus);
                    order.setCreate_time(createTime);
                    order.setOrderName(reservation);
                    order.setProduct(product);
                    order.setProduct_price(Double.parseDouble(productPrice));


                    orders.add(order);
                }

            } catch (JSONException e) {
                e.printStackTrace();

            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return orders;
    }

    @Override
    public String toString() {
        return "OrderBean{" +
                "order_num='" + order_num + '\'' +
                ", order_status='" + order_status + '\'' +
                ", create_time='" + create_time + '\'' +
                ", OrderName='" + OrderName + '\'' +
                ", product_price='" + product_price + '\'' +
                ", product='" + product + '\'' +
                '}';
    }
}
