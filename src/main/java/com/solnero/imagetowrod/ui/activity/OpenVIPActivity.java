/*
 * Sells VIP plans: the user picks one of three plans and Alipay or WeChat, and the pay button
 * starts a flow that first fetches an order id from the server and then pays with it. The order id
 * arrives through orderIdComplete, which re-enters pay() for Alipay or opens a WeChat web payment
 * page. Payment results come back through several routes: the Alipay callback, a broadcast
 * receiver for the WeChat return action, and a status check run in onResume once an order number
 * exists. Every route ends in onSuccess, which extends the stored VIP expiry, or in onFailed,
 * which re-enables the pay button.
 */
package com.solnero.imagetowrod.ui.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.databinding.DataBindingUtil;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.solnero.imagetowrod.R;
import com.solnero.imagetowrod.bean.CheckPayStatusResponse;
import com.solnero.imagetowrod.bean.OrderInfo;
import com.solnero.imagetowrod.bean.WxTokenBean;
import com.solnero.imagetowrod.constants.PROFILE;
import com.solnero.imagetowrod.databinding.ActivityOpenvipBinding;
import com.solnero.imagetowrod.global.Products;
import com.solnero.imagetowrod.listener.EventListener;
import com.solnero.imagetowrod.net.Appidobtain;
import com.solnero.imagetowrod.net.CheckOderId;
import com.solnero.imagetowrod.net.WeChatPayH5;
import com.solnero.imagetowrod.pay.AliPay;
import com.solnero.imagetowrod.pay.WeChatPay;
import com.solnero.imagetowrod.ui.BaseActivity;
import com.solnero.imagetowrod.ui.view.CustomTitleBar;
import com.solnero.imagetowrod.ui.view.IDialog;
import com.solnero.imagetowrod.util.DateUtils;
import com.solnero.imagetowrod.util.FileUtils;
import com.solnero.imagetowrod.util.NetUtils;
import com.solnero.imagetowrod.util.StrUtil;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.functions.Consumer;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class OpenVIPActivity extends BaseActivity implements EventListener, Appidobtain.AppIdCallBack, CheckOderId.OrderIdCallBack, WeChatPayH5.CheckStatusCallBack{

    /**
     * Created in setContentView, so initView, initData and onClick depend on setContentView having
     * run first.
     */
    private ActivityOpenvipBinding binding;
    /**
     * Holds the chosen plan's title and price plus the server order id; the order id stays empty
     * until orderIdComplete stores one.
     */
    private OrderInfo orderInfo;
    private ProgressDialog dialog;
    private CheckOderId checkOderId;
    /**
     * Empty until an order id is returned; once it is set, every onResume asks the server for that
     * order's payment status.
     */
    private String order_num = "";
    WeChatPayH5 api;
    @Override
    protected void initData() {
        // Preselects Alipay and the top plan, so the initial orderInfo must use scheme_3 to match
        // the selected row.
        binding.rlAliPay.setSelected(true);
        binding.rlVipplus.setSelected(true);
        orderInfo = new OrderInfo(Products.scheme_3.name, Products.scheme_3.price,null,null);
    }

    @Override
    protected void initView() {
        api = new WeChatPayH5(this);
        checkOderId = new CheckOderId(this);
        CustomTitleBar titleBar = findViewById(R.id.titleBar_openvip);
        titleBar.setTitle("开通VIP");
        titleBar.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from the WeChat web page or any other screen lands here, so the status check
        // is the path that confirms payments made outside the app.
        if(!TextUtils.isEmpty(order_num)){
            api.getCheckStatus(order_num);
        }
    }

    @Override
    protected void setContentView() {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_openvip);
        binding.setClickListener(this);
        // The receiver is registered here and unregistered in onDestroy, so the two calls stay
        // paired for the activity's lifetime.
        registerReceiver();
    }

    @Override
    protected String getPageName() {
        return "开通VIP";
    }


    /**
     * Users who are not logged in are sent to the login screen instead, and this screen is not
     * opened.
     */
    public static void startOpenVIPActivity(Context context) {
        if (PROFILE.isLogin()) {
            Intent intent = new Intent(context, OpenVIPActivity.class);
            context.startActivity(intent);
        }else {
            LoginActivity.startLoginActivity(context);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // The three plan rows act as radio buttons: each case clears the other two and copies
            // its product's price and title into orderInfo.
            case R.id.rl_members:
                binding.rlVipplus.setSelected(false);
                binding.rlVipvip.setSelected(false);
                binding.rlMembers.setSelected(true);
                orderInfo.setPrice(Products.scheme_1.price);
                orderInfo.setTitle(Products.scheme_1.name);
                break;
            case R.id.rl_vipvip:
                binding.rlVipplus.setSelected(false);
                binding.rlVipvip.setSelected(true);
                binding.rlMembers.setSelected(false);
                orderInfo.setPrice(Products.scheme_2.price);
                orderInfo.setTitle(Products.scheme_2.name);
                break;
            case R.id.rl_vipplus:
                binding.rlVipplus.setSelected(true);
                binding.rlVipvip.setSelected(false);
                binding.rlMembers.setSelected(false);
                orderInfo.setPrice(Products.scheme_3.price);
                orderInfo.setTitle(Products.scheme_3.name);
                break;
            // Payment rows are mutually exclusive in the same way; pay() reads these selected
            // flags to pick the payment channel.
            case R.id.rl_ali_pay:
                binding.rlAliPay.setSelected(true);
                binding.rlWeixinPay.setSelected(false);
                break;
            case R.id.rl_weixin_pay:
                binding.rlAliPay.setSelected(false);
                binding.rlWeixinPay.setSelected(true);
                break;
            case R.id.btn_pay_openvip:

                    // The progress dialog is shown before the permission prompt, so the denial
                    // branch must dismiss it itself.
                    dialog = ProgressDialog.show(this, "提示", "正在支付中...");
                    requestPermission(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                            if(!aBoolean){
                                dissProDialog();
                                showToast("支付需要相对应的权限");
                            }else {
                                pay();
                            }
                        }
                    }, "android.permission.READ_PHONE_STATE");

                break;
            default:
                break;
        }
    }

    private void pay(){
        if(PROFILE.isLogin()){
            // Checks run in a fixed order (plan, payment method, device id, bound mobile number,
            // network), and the first failing check shows its toast and stops.
            if(!binding.rlVipplus.isSelected() && !binding.rlVipvip.isSelected() && !binding.rlMembers.isSelected()){
                showToast("请选择购买的套餐！");
            }else {
                if(!binding.rlWeixinPay.isSelected() && !binding.rlAliPay.isSelected()){
                    showToast("请选择支付的方式");
                }else{
                    String device_id = PROFILE.getUniqueId(this);
                    if(TextUtils.isEmpty(device_id)){
                        showToast("获取DEVICE_ID失败!");
                    }else {
                        String mobile_md5 = PROFILE.getLoginMobileNumber();
                        if(TextUtils.isEmpty(mobile_md5)){
                            showToast("手机号未绑定!");
                        }else {
                            if(!NetUtils.isNetworkAvailable(this)){
                                showToast("网络错误，请检查网络！");
                                return;
                            }
                            // Seconds since the epoch; for example, 1700000000123 ms becomes
                            // "1700000000". The sign sent with the request is the first 10
                            // characters of the md5 of "PAY_SIGN_SALT" followed by this value.
                            String time_stamp  = String.valueOf(System.currentTimeMillis() / 1000);
                            // 尚无订单号时先请求订单号，拿到后会再次进入此方法
                            if(TextUtils.isEmpty(orderInfo.getOrderId())){
                                checkOderId.getOrderId("图片转文字助手", String.valueOf(orderInfo.getPrice()),StrUtil.getVersionName( OpenVIPActivity.this), mobile_md5, "313", device_id, time_stamp, FileUtils.md5("PAY_SIGN_SALT" + time_stamp).substring(0, 10), "");
                            }else {
                                // An order id already exists on this pass, so the pay button is
                                // disabled to block duplicate payments until onSuccess or onFailed
                                // re-enables it.
                                Map<String, String> map = new HashMap<>();
                                setEnable(binding.btnPayOpenvip, false);
                                if(binding.rlAliPay.isSelected()){
                                    requestAliPay(mobile_md5, device_id, time_stamp, FileUtils.md5("PAY_SIGN_SALT" + time_stamp).substring(0, 10));
                                    map.put("支付方式", "支付宝");
                                }else if(binding.rlWeixinPay.isSelected()){
                                    // Without WeChat installed, the dialog and the button are
                                    // restored here, because no callback will arrive to do it.
                                    if(!NetUtils.isWeixinAvilible(this)){
                                        dissProDialog();
                                        setEnable(binding.btnPayOpenvip, true);
                                        showToast("尚未安装微信！");
                                        return;
                                    }
                                    checkOderId.getOrderId("图片转文字助手", String.valueOf(orderInfo.getPrice()),StrUtil.getVersionName( OpenVIPActivity.this), mobile_md5, "313", device_id, time_stamp, FileUtils.md5("PAY_SIGN_SALT" + time_stamp).substring(0, 10), "");
                                    map.put("支付方式", "微信");
                                }
                                MobclickAgent.onEventValue(this, "event_pay", map, 0);
                            }
                        }
                    }
                }
            }

        }else {
            LoginActivity.startLoginActivity(this);
        }
    }

    /**
     * Marks the user authorised and extends the VIP expiry. Then it logs the payment and shows a
     * dialog whose button broadcasts the success action and closes the screen.
     */
    public void onSuccess(){
        dissProDialog();
        setEnable(binding.btnPayOpenvip, true);
        PROFILE.putAuth(true);
        PROFILE.putWXPrice(String.valueOf(orderInfo.getPrice()));
        Date date;
        // The extension starts from the stored expiry if there is one, otherwise from the system
        // time with "000" appended; for example, "1700000000" becomes "1700000000000".
        if(TextUtils.isEmpty(PROFILE.getVIPTime())){
            date = DateUtils.getStrDateTime(PROFILE.getSystemTime() + "000");
        }else {
            date = new Date(DateUtils.parseLongTime(PROFILE.getVIPTime()));
        }
        // The plan is recognised by matching the order price against each product price: scheme_1
        // adds a month, scheme_2 a year, scheme_3 three years, and a price matching none clears
        // the auth flag. An empty date string leaves the stored expiry unchanged.
        if(Products.scheme_1.price == orderInfo.getPrice()){
            String vipdate = DateUtils.lastMonthTime(date);
            if(!TextUtils.isEmpty(vipdate)){
                PROFILE.putVIPTime(vipdate);
            }
        }else if(Products.scheme_2.price == orderInfo.getPrice()){
            String vipdate = DateUtils.lastYearTime(date);
            if(!TextUtils.isEmpty(vipdate)){
                PROFILE.putVIPTime(vipdate);
            }
        }else if(Products.scheme_3.price == orderInfo.getPrice()){
            String vipdate = DateUtils.lastThreeYearTime(date);
            if(!TextUtils.isEmpty(vipdate)){
                PROFILE.putVIPTime(vipdate);
            }
        }else {
            PROFILE.putAuth(false);
        }
        Map<String, String> map = new HashMap<>();
        if(binding.rlAliPay.isSelected()){
            map.put("支付方式", "支付宝");
        }else if(binding.rlWeixinPay.isSelected()){
            map.put("支付方式", "微信");
        }
        map.put("套餐价格", String.valueOf(orderInfo.getPrice()));
        MobclickAgent.onEventValue(this, "event_pay", map, 0);
        new IDialog.Builder(this)
                .setMsg("支付成功")
                .setNegativeButton("确定", new IDialog.onNegativeListener() {
                    @Override
                    public void onNegative(AlertDialog dialog) {
                        Intent intent = new Intent("com.solnero.pay.sucess.action");
                        sendBroadcast(intent);
                        finish();
                    }
                }).show();
    }

    /**
     * Shared by all failure routes: it dismisses the progress dialog, re-enables the pay button so
     * the user can retry, and shows a toast.
     */
    public void onFailed(){
        dissProDialog();
        setEnable(binding.btnPayOpenvip, true);
        showToast("支付失败");
    }
    protected static final int PAY_RESULT_OK = 0;
    protected static final int PAY_RESULT_ERROR = 1;

    /**
     * Moves payment results onto the main thread: what PAY_RESULT_OK calls onSuccess,
     * PAY_RESULT_ERROR calls onFailed, and other codes are ignored.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case PAY_RESULT_OK:
                    onSuccess();
                    break;
                case PAY_RESULT_ERROR:
                    onFailed();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Passes the same app name, product code "313", signed timestamp and the stored order id that
     * the order request used. Only failures are explicitly posted to the UI thread.
     */
    private void requestAliPay(String mobile_md5, String device_id, String time, String sign){
        AliPay aliPay = new AliPay(this, new AliPay.CallBack() {
            @Override
            public void onComplete() {
                OpenVIPActivity.this.onSuccess();
            }

            @Override
            public void onFail(String errMsg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        OpenVIPActivity.this.onFailed();
                    }
                });
            }

            @Override
            public void cancelProcessDialog() {
                dissProDialog();
            }
        });
        // The order id passed here is the one orderIdComplete stored before it re-entered pay().
        aliPay.pay("图片转文字助手", String.valueOf(orderInfo.getPrice()), StrUtil.getVersionName(this), mobile_md5, "313", device_id, time, sign, "", orderInfo.getOrderId());
    }
    /**
     * Pays through the WeChat SDK with the given app id; unlike Alipay, it builds a fresh seconds
     * timestamp and sends an empty sign.
     */
    private void requestWxPay(String mobile_md5, String device_id, String app_id){
        WeChatPay weChatPay = new WeChatPay(this, app_id, new WeChatPay.CallBack() {
            @Override
            public void onComplete() {
                OpenVIPActivity.this.onSuccess();
            }

            @Override
            public void onFail(String errorMsg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        OpenVIPActivity.this.onFailed();
                    }
                });
            }
        });
        weChatPay.pay("图片转文字助手", String.valueOf(orderInfo.getPrice()), StrUtil.getVersionName(this), mobile_md5, "313", device_id, String.valueOf(System.currentTimeMillis() / 1000), "", "", orderInfo.getOrderId());
    }

    /**
     * Clickable, enabled and focusable are toggled together so the button neither reacts to taps
     * nor takes focus while a payment is in flight.
     */
    private void setEnable(View view, boolean enabled){
        view.setClickable(enabled);
        view.setEnabled(enabled);
        view.setFocusable(enabled);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Request code 0 resumes pay() only when the first requested permission was granted; any
        // other outcome shows a toast.
        switch (requestCode) {
            case 0:
                //用户同意权限申请后继续支付
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    pay();
                }else {
                    Toast.makeText(this,"授权失败",Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver from setContentView.
        unregisterReceiver(resultReceiver);
    }

    private WXResultReceiver resultReceiver;

    private void registerReceiver() {
        resultReceiver = new WXResultReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(OpenVIPActivity.ACTION_WX_PAY_BACK);
        registerReceiver(resultReceiver, filter);
    }

    /**
     * Action this screen listens for; the sender puts a boolean "success" extra on the intent.
     */
    public static final String ACTION_WX_PAY_BACK = "cn.solnero.wx.payback";

    class WXResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra defaults to false, so a broadcast without it counts as a failed
            // payment.
            boolean success = intent.getBooleanExtra("success", false);
            if (success) {
                OpenVIPActivity.this.onSuccess();
            } else {
                OpenVIPActivity.this.onFailed();
            }
        }
    }
    @Override
    public void appIdComplete(String appId) {
        // Stores the WeChat app id for later use, and the payment flow is not advanced here.
        PROFILE.putWXAppId(appId);
    }

    @Override
    public void appIdFail(String msg) {
        // A failed app id lookup ends the payment attempt like any other payment failure.
        onFailed();
    }

    /**
     * QQ login callbacks from the shared interface are left empty because this screen has no QQ
     * login.
     */
    @Override
    public void parseQQAuthInfo(String openId) {

    }

    @Override
    public void qqLoginFail(String msg) {

    }

    @Override
    public void qqLoginComplete(WxTokenBean wxB) {

    }

    /**
     * Stores the new id in both order_num and orderInfo. An empty id, or Alipay being selected,
     * sends control back into pay(), which requests another id if it is still empty or otherwise
     * starts Alipay. With WeChat, the returned url is opened in WeChatWebPay and the result is
     * picked up by the status check in onResume.
     */
    @Override
    public void orderIdComplete(String orderId, String url) {
        order_num = orderId;
        orderInfo.setOrderId(orderId);
        if(TextUtils.isEmpty(orderId) || !binding.rlWeixinPay.isSelected()){
            pay();
        }else {
            if(!NetUtils.isWeixinAvilible(this)){
                dissProDialog();
                setEnable(binding.btnPayOpenvip, true);
                showToast("尚未安装微信！");
                return;
            }
            // The progress dialog is closed before leaving the screen, and the pay button stays
            // disabled from pay().
            dissProDialog();
            Intent intent = new Intent(this, WeChatWebPay.class);
            intent.putExtra("url", url);
            startActivity(intent);

        }
    }

    @Override
    public void orderIdFailInfo(String msg) {
        // The toast points to the network, whatever message came back, and the pay button is not
        // re-enabled here.
        showToast("订单号请求失败，请检查网络");
        dissProDialog();
    }

    @Override
    public void CheckStatusComplete(CheckPayStatusResponse orderId) {
        onSuccess();
    }

    @Override
    public void CheckStatusFailthInfo(String what) {
        onFailed();
    }

    private void dissProDialog(){
        // The dialog exists only after the pay button has been tapped, so callbacks that arrive
        // earlier find it null.
        if(dialog != null){
            dialog.dismiss();
        }
    }
}
