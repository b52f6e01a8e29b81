/**
 * Stand-in for Alipay's com.alipay.sdk.app.PayTask (the Alipay SDK is a billing client: it is not used here).
 * payV2 never takes money: it answers UNPAID, as when the user backs out of the Alipay cashier
 * (resultStatus "6001", memo "用户中途取消", result ""). Only a test's own call to
 * {@link #answerPaidForTest(boolean) answerPaidForTest(true)} makes it answer paid (resultStatus "9000") with the
 * result JSON Alipay returns, whose alipay_trade_app_pay_response.out_trade_no is read from the order-info string
 * (biz_content={"out_trade_no":"..","total_amount":".."}). Whether the order is paid is still decided by the server.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static final String TAG = "PayTask";

    private static volatile boolean answerPaid = false;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * For tests only: true makes every later payV2 answer paid, false (the default) unpaid.
     */
    public static void answerPaidForTest(boolean paid) {
        answerPaid = paid;
    }

    /**
     * Runs the payment for the signed order-info string. Called on a worker thread, as with the real SDK.
     *
     * @return the keys "resultStatus", "memo" and "result"
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        if (activity == null || activity.isFinishing()) {
            return result("6001", "用户中途取消", "");
        }
        if (!answerPaid) {
            Log.i(TAG, "Alipay stand-in: order not paid (billing is not used here)");
            return result("6001", "用户中途取消", "");
        }
        Map<String, String> params = parseOrderInfo(orderInfo);
        JSONObject biz = null;
        try {
            if (params.get("biz_content") != null) {
                biz = new JSONObject(params.get("biz_content"));
            }
        } catch (JSONException e) {
            biz = null;
        }
        String outTradeNo = biz != null ? biz.optString("out_trade_no", "") : "";
        if (outTradeNo.length() == 0) {
            Log.w(TAG, "Alipay stand-in: no out_trade_no in the order info");
            return result("4000", "订单参数错误", "");
        }
        try {
            JSONObject response = new JSONObject();
            response.put("code", "10000");
            response.put("msg", "Success");
            response.put("out_trade_no", outTradeNo);
            response.put("total_amount", biz.optString("total_amount", ""));
            return result("9000", "", new JSONObject().put("alipay_trade_app_pay_response", response).toString());
        } catch (JSONException e) {
            return result("4000", "订单支付失败", "");
        }
    }

    private static Map<String, String> result(String resultStatus, String memo, String result) {
        Map<String, String> map = new HashMap<>();
        map.put("resultStatus", resultStatus);
        map.put("memo", memo);
        map.put("result", result);
        return map;
    }

    /** key=value pairs joined by '&'; values may be URL-encoded. */
    private static Map<String, String> parseOrderInfo(String orderInfo) {
        Map<String, String> params = new HashMap<>();
        if (orderInfo == null) {
            return params;
        }
        for (String pair : orderInfo.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String value = pair.substring(eq + 1);
            if (value.contains("%")) {
                try {
                    value = URLDecoder.decode(value, "UTF-8");
                } catch (Exception e) {
                    // keep the raw value
                }
            }
            params.put(pair.substring(0, eq), value);
        }
        return params;
    }
}
