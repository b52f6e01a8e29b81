/*
 * Builds server addresses for payment, API and backend calls. All three base addresses switch to a
 * single host when the imagetowrod.server system property is set. The relative path templates
 * carry {name} placeholders, and the PARAM_ constants give the names used to fill them.
 */
package com.solnero.imagetowrod.constants;

public class HttpServerProperties {

    /**
     * 服务器地址设置：-Dimagetowrod.server=http://127.0.0.1:8080/ 时所有接口都指向该地址（本机替身服务器）
     */
    private static final String SERVER = System.getProperty("imagetowrod.server");
    /**
     * SERVER is read once at class load and sits above every field that uses it, since static
     * fields initialize in text order.
     */
    public static final String PAY_HOST = SERVER != null ? SERVER : "https://pay-api.example/";

    /**
     * QQ 登陆绑定
     */
    public static final String QQ_BIND_MOBILE = "ver2/AuthQQ/{product_id}/{device_id}/{openid}";
    public static final String ORDER_NUM = "ver2/wap/payWithAppWeChat/{appName}/{price}/{appVersion}/{mobileNumber}/{appId}/{device_id}/{json}";
    public static final String WECHAT_PAY_PATH = "ver2/app/paywithWeixin/{appName}/{price}/{appVersion}/{mobileNumber}/{appId}/{device_id}/{json}";
    public static final String VERIFY_TRADE_RESULT_URL = "ver2/searchOrder/{out_trade_no}";
    /**
     * 请求appid
     */
    public static final String GET_APPID = "ver2/getAPPID/{product_id}/{auth_type}";
    /**
     * 微信登陆验证接口
     */
    public static final String WX_AUTHOR_PATH = "ver2/AuthLogin/{product_id}/{auth_type}/{device_id}/{code}";


    public static final String ALI_PAY_PATH = "ver2/app/paywithAlipay/{appName}/{price}/{appVersion}/{mobileNumber}/{appId}/{device_id}/{json}";
    public static final String API_SERVER = SERVER != null ? SERVER : "https://app.converter.example/";
    public static final String COMMIT_IMAGE = API_SERVER.concat("api/v4/UploadFile");
    public static final String COMMIT_IMAGE_PARAMS = API_SERVER.concat("api/v4/UploadPar");
    /**
     * 服务器URL
     */
    public static final String BASE_URL = SERVER != null ? SERVER : "https://backend.example/";
    public static final String SERVICETIME = BASE_URL.concat("ver2/getUnixTime");
    // 订单Id
    public static final String ORDER_ID = "orderId";
    /**
     * Same as the payment paths above plus a trailing {orderId} segment, whose name equals
     * ORDER_ID.
     */
    public static final String ALI_PAY_PATH1 = "ver2/app/paywithAlipay/{appName}/{price}/{appVersion}/{mobileNumber}/{appId}/{device_id}/{json}/{orderId}";
    public static final String WECHAT_PAY_PATH1 = "ver2/app/paywithWeixin/{appName}/{price}/{appVersion}/{mobileNumber}/{appId}/{device_id}/{json}/{orderId}";
    /**
     * Each name equals a placeholder in the templates, e.g. PARAM_PRICE "price" fills {price} and
     * PARAM_OUT_TRADE_NO fills {out_trade_no} in the order search path.
     */
    public static final String PARAM_PRICE = "price";
    public static final String PARAM_APP_VERSION = "appVersion";
    public static final String PARAM_DEVICE_ID = "device_id";
    public static final String PARAM_JSON = "json";
    public static final String PARAM_MOBILE_NUMBER = "mobileNumber";
    public static final String PARAM_APP_NAME = "appName";
    public static final String PARAM_APP_ID = "appId";
    public static final String PARAM_OUT_TRADE_NO = "out_trade_no";
}
