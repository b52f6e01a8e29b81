/*
 * Sells a VIP membership: the user picks one of three plans and either Alipay or WeChat, and the
 * purchase then goes through two server steps. Tapping pay checks the phone-state permission,
 * login, device id, bound phone number and network, then requests an order id through CheckOderId.
 * Its callback either opens a WeChat web-pay page or re-enters pay() to start Alipay with the
 * stored id. A WeChat result arrives as an ACTION_WX_PAY_BACK broadcast, which starts a status
 * check through WeChatPayH5 that is retried via a handler up to twenty times. Both success paths
 * end in onSuccess, which extends the stored VIP end time and records an analytics event.
 */
package com.solnero.imagetowrod.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solnero.imagetowrod.R;
import com.solnero.imagetowrod.bean.CheckPayStatusResponse;
import com.solnero.imagetowrod.bean.OrderInfo;
import com.solnero.imagetowrod.constants.PROFILE;
import com.solnero.imagetowrod.global.Products;
import com.solnero.imagetowrod.net.CheckOderId;
import com.solnero.imagetowrod.net.DelayTimerServiceSend;
import com.solnero.imagetowrod.net.ThreadPoolWrapper;
import com.solnero.imagetowrod.net.WeChatPayH5;
import com.solnero.imagetowrod.pay.AliPay;
import com.solnero.imagetowrod.ui.BaseActivity;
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

/**
 * 会员
 */

public class VIPActivity extends BaseActivity implements CheckOderId.OrderIdCallBack, WeChatPayH5.CheckStatusCallBack {

    /**
     * The three plan cards repeat the same seven views with suffix 1, 2 or 3; updateSet restyles
     * all of them together so exactly one card looks selected.
     */
    @BindView(R.id.setOutView1)
    View setOutView1;
    @BindView(R.id.topText1)
    TextView topText1;
    @BindView(R.id.topImage1)
    ImageView topImage1;
    @BindView(R.id.priceDan1)
    TextView priceDan1;
    @BindView(R.id.priceVaule1)
    TextView priceVaule1;
    @BindView(R.id.openText1)
    TextView openText1;
    @BindView(R.id.bottomText1)
    TextView bottomText1;
    @BindView(R.id.setOutView2)
    View setOutView2;
    @BindView(R.id.topText2)
    TextView topText2;
    @BindView(R.id.topImage2)
    ImageView topImage2;
    @BindView(R.id.priceDan2)
    TextView priceDan2;
    @BindView(R.id.priceVaule2)
    TextView priceVaule2;
    @BindView(R.id.openText2)
    TextView openText2;
    @BindView(R.id.bottomText2)
    TextView bottomText2;
    @BindView(R.id.setOutView3)
    View setOutView3;
    @BindView(R.id.topText3)
    TextView topText3;
    @BindView(R.id.topImage3)
    ImageView topImage3;
    @BindView(R.id.priceDan3)
    TextView priceDan3;
    @BindView(R.id.priceVaule3)
    TextView priceVaule3;
    @BindView(R.id.openText3)
    TextView openText3;
    @BindView(R.id.bottomText3)
    TextView bottomText3;
    /**
     * Check marks for the two payment methods; updatePayWay swaps them between the selected and
     * unselected images.
     */
    @BindView(R.id.weChatImage)
    ImageView weChatImage;
    @BindView(R.id.alyImage)
    ImageView alyImage;
    @BindView(R.id.payButton)
    TextView payButton;
    /**
     * WXResultReceiver listens for this action string; each broadcast with it starts a payment
     * status check for the current order.
     */
    public static final String ACTION_WX_PAY_BACK = "cn.solnero.wx.payback";

    /**
     * Holds the plan title, price and order id for the purchase. The order id starts null, and
     * once orderIdComplete fills it, it is kept for later pay() calls on this screen.
     */
    private OrderInfo orderInfo;
    /**
     * 1 means Alipay and 2 means WeChat, and only these two values are ever set. pay() and
     * onSuccess treat anything but 1 as WeChat, while orderIdComplete treats anything but 2 as
     * Alipay.
     */
    private int payWayIndex = 1; //1 支付宝

    @Override
    protected void setContentView() {

    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected String getPageName() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip);
        ButterKnife.bind(this);
        // The receiver is registered before any payment can start, and onDestroy unregisters it.
        registerReceiver();
        // The order defaults to scheme_3 with no order id, which is the same plan that
        // updateSet(1) selects on the next line.
        orderInfo = new OrderInfo(Products.scheme_3.name, Products.scheme_3.price, null, null);
        api = new WeChatPayH5(this);
        checkOderId = new CheckOderId(this);
        // Starts with the first card and Alipay selected, so the button label and the order price
        // agree with the highlighted views.
        updateSet(1);
        updatePayWay(1);
    }

    /**
     * One handler serves every clickable view. The three cards only change the selected plan, the
     * two method rows only change payWayIndex, and nothing is sent until the pay button is
     * pressed.
     */
    @OnClick({R.id.backView, R.id.setOutView1, R.id.setOutView2, R.id.setOutView3, R.id.weChatPayView, R.id.alyPayView, R.id.payButton})
    public void onClickListener(View v) {
        switch (v.getId()) {
            case R.id.backView:
                // Leaving through the back view returns RESULT_OK with isRefresh set to true. The
                // success dialog in onSuccess finishes the screen without setting a result here.
                Intent intent = new Intent();
                intent.putExtra("isRefresh", true);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            case R.id.setOutView1:
                updateSet(1);
                break;
            case R.id.setOutView2:
                updateSet(2);
                break;
            case R.id.setOutView3:
                updateSet(3);
                break;
            case R.id.weChatPayView:
                updatePayWay(2);
                break;
            case R.id.alyPayView:
                updatePayWay(1);
                break;
            case R.id.payButton:
                // Payment starts only after READ_PHONE_STATE is granted; a refusal shows a toast
                // and leaves orderInfo untouched.
                requestPermission(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (!aBoolean) {
                            showToast("支付需要相对应的权限");
                        } else {
                            pay();
                        }
                    }
                }, Manifest.permission.READ_PHONE_STATE);
                break;
        }
    }

    /**
     * Stores the method and swaps the two check images; an index other than 1 or 2 would be stored
     * but leave both images unchanged.
     */
    private void updatePayWay(int index) {
        payWayIndex = index;
        switch (payWayIndex) {
            case 1:
                alyImage.setImageResource(R.mipmap.media_select);
                weChatImage.setImageResource(R.mipmap.media_unselect);
                break;
            case 2:
                alyImage.setImageResource(R.mipmap.media_unselect);
                weChatImage.setImageResource(R.mipmap.media_select);
                break;
        }
    }


    /**
     * Card 1 maps to scheme_3, card 2 to scheme_2 and card 3 to scheme_1, and the chosen plan's
     * price and name are written into orderInfo. Each case restyles all three cards: the chosen
     * one gets set_bg1, pic_xuanze and light-yellow prices, and the others get set_bg2 and
     * black_6. So the result never depends on which card was selected before.
     */
    private void updateSet(int index) {
        switch (index) {
            case 1:
                // The label is the fixed prefix followed by String.valueOf of the price; for
                // example, an int price of 98 gives "确认支付 ￥98".
                payButton.setText("确认支付 ￥".concat(String.valueOf(Products.scheme_3.price)));
                orderInfo.setPrice(Products.scheme_3.price);
                orderInfo.setTitle(Products.scheme_3.name);
                setOutView1.setBackgroundResource(R.mipmap.set_bg1);
                topText1.setTextColor(getResources().getColor(R.color.ysf_white));
                topImage1.setImageResource(R.mipmap.pic_xuanze);
                priceDan1.setTextColor(getResources().getColor(R.color.yellow_light));
                priceVaule1.setTextColor(getResources().getColor(R.color.yellow_light));
                openText1.setTextColor(getResources().getColor(R.color.ysf_black));
                openText1.setBackgroundResource(R.drawable.shape_rect_white20);
                bottomText1.setTextColor(getResources().getColor(R.color.ysf_white));
                setOutView2.setBackgroundResource(R.mipmap.set_bg2);
                topText2.setTextColor(getResources().getColor(R.color.black_6));
                topImage2.setImageResource(R.mipmap.media_unselect);
                priceDan2.setTextColor(getResources().getColor(R.color.black_6));
                priceVaule2.setTextColor(getResources().getColor(R.color.black_6));
                openText2.setTextColor(getResources().getColor(R.color.black_6));
                openText2.setBackgroundResource(R.drawable.shape_rect_gray20);
                bottomText2.setTextColor(getResources().getColor(R.color.black_6));
                setOutView3.setBackgroundResource(R.mipmap.set_bg2);
                topText3.setTextColor(getResources().getColor(R.color.black_6));
                topImage3.setImageResource(R.mipmap.media_unselect);
                priceDan3.setTextColor(getResources().getColor(R.color.black_6));
                priceVaule3.setTextColor(getResources().getColor(R.color.black_6));
                openText3.setTextColor(getResources().getColor(R.color.black_6));
                openText3.setBackgroundResource(R.drawable.shape_rect_gray20);
                bottomText3.setTextColor(getResources().getColor(R.color.black_6));
                break;
            case 2:
                payButton.setText("确认支付 ￥".concat(String.valueOf(Products.scheme_2.price)));
                orderInfo.setPrice(Products.scheme_2.price);
                orderInfo.setTitle(Products.scheme_2.name);
                setOutView1.setBackgroundResource(R.mipmap.set_bg2);
                topText1.setTextColor(getResources().getColor(R.color.black_6));
                topImage1.setImageResource(R.mipmap.media_unselect);
                priceDan1.setTextColor(getResources().getColor(R.color.black_6));
                priceVaule1.setTextColor(getResources().getColor(R.color.black_6));
                openText1.setTextColor(getResources().getColor(R.color.black_6));
                openText1.setBackgroundResource(R.drawable.shape_rect_gray20);
                bottomText1.setTextColor(getResources().getColor(R.color.black_6));
                setOutView2.setBackgroundResource(R.mipmap.set_bg1);
                topText2.setTextColor(getResources().getColor(R.color.ysf_white));
                topImage2.setImageResource(R.mipmap.pic_xuanze);
                priceDan2.setTextColor(getResources().getColor(R.color.yellow_light));
                priceVaule2.setTextColor(getResources().getColor(R.color.yellow_light));
                openText2.setTextColor(getResources().getColor(R.color.ysf_black));
                openText2.setBackgroundResource(R.drawable.shape_rect_white20);
                bottomText2.setTextColor(getResources().getColor(R.color.ysf_white));
                setOutView3.setBackgroundResource(R.mipmap.set_bg2);
                topText3.setTextColor(getResources().getColor(R.color.black_6));
                topImage3.setImageResource(R.mipmap.media_unselect);
                priceDan3.setTextColor(getResources().getColor(R.color.black_6));
                priceVaule3.setTextColor(getResources().getColor(R.color.black_6));
                openText3.setTextColor(getResources().getColor(R.color.black_6));
                openText3.setBackgroundResource(R.drawable.shape_rect_gray20);
                bottomText3.setTextColor(getResources().getColor(R.color.black_6));
                break;
            case 3:
                payButton.setText("确认支付 ￥".concat(String.valueOf(Products.scheme_1.price)));
                orderInfo.setPrice(Products.scheme_1.price);
                orderInfo.setTitle(Products.scheme_1.name);
                setOutView1.setBackgroundResource(R.mipmap.set_bg2);
                topText1.setTextColor(getResources().getColor(R.color.black_6));
                topImage1.setImageResource(R.mipmap.media_unselect);
                priceDan1.setTextColor(getResources().getColor(R.color.black_6));
                priceVaule1.setTextColor(getResources().getColor(R.color.black_6));
                openText1.setTextColor(getResources().getColor(R.color.black_6));
                openText1.setBackgroundResource(R.drawable.shape_rect_gray20);
                bottomText1.setTextColor(getResources().getColor(R.color.black_6));
                setOutView2.setBackgroundResource(R.mipmap.set_bg2);
                topText2.setTextColor(getResources().getColor(R.color.black_6));
                topImage2.setImageResource(R.mipmap.media_unselect);
                priceDan2.setTextColor(getResources().getColor(R.color.black_6));
                priceVaule2.setTextColor(getResources().getColor(R.color.black_6));
                openText2.setTextColor(getResources().getColor(R.color.black_6));
                openText2.setBackgroundResource(R.drawable.shape_rect_gray20);
                bottomText2.setTextColor(getResources().getColor(R.color.black_6));
                setOutView3.setBackgroundResource(R.mipmap.set_bg1);
                topText3.setTextColor(getResources().getColor(R.color.ysf_white));
                topImage3.setImageResource(R.mipmap.pic_xuanze);
                priceDan3.setTextColor(getResources().getColor(R.color.yellow_light));
                priceVaule3.setTextColor(getResources().getColor(R.color.yellow_light));
                openText3.setTextColor(getResources().getColor(R.color.ysf_black));
                openText3.setBackgroundResource(R.drawable.shape_rect_white20);
                bottomText3.setTextColor(getResources().getColor(R.color.ysf_white));
                break;
        }
    }

    /**
     * For Alipay this runs twice per purchase. The first call, with no order id, only requests
     * one; the second, from orderIdComplete once the id is stored, starts Alipay. Each call
     * re-checks login, device id, phone number and network, and stops with a toast at the first
     * failure. A user who is not logged in is sent to the login screen instead.
     */
    private void pay() {
        if (!PROFILE.isLogin()) {
            LoginActivity.startLoginActivity(this);
        } else {
            // The device id and phone number are both sent with the order request, so an empty
            // value stops the attempt here.
            final String uid = PROFILE.getUniqueId(this);
            if (TextUtils.isEmpty(uid)) {
                showToast("获取DEVICE_ID失败!");
                return;
            }
            final String phoneNo = PROFILE.getLoginMobileNumber();
            if (TextUtils.isEmpty(phoneNo)) {
                showToast("手机号未绑定!");
                return;
            }
            if (!NetUtils.isNetworkAvailable(this)) {
                showToast("网络错误，请检查网络！");
                return;
            }
            // Seconds since the epoch as a string; for example, 1700000000123 ms becomes
            // "1700000000". The same value is sent along with the check code derived from it.
            final String serverTime = String.valueOf(System.currentTimeMillis() / 1000);
            if (TextUtils.isEmpty(orderInfo.getOrderId())) {//请求订单号
                dialog = ProgressDialog.show(this, "提示", "正在生成订单...");
                // Sends the app name, price, version name, phone, a fixed "313" argument, device
                // id and timestamp. It also sends a check code made of the first 10 characters of
                // FileUtils.md5 over a fixed string plus the timestamp. The answer returns through
                // orderIdComplete or orderIdFailInfo.
                checkOderId.getOrderId("图片转文字助手",
                        String.valueOf(orderInfo.getPrice()),
                        StrUtil.getVersionName(this), phoneNo, "313", uid, serverTime,
                        FileUtils.md5("YOUR_PAY_SIGN_KEY" + serverTime).substring(0, 10), "");
            } else {//订单号请求成功
                // Any earlier progress dialog is closed before the payment dialog replaces the
                // dialog field, because only the dialog held in that field can be dismissed later.
                dissProDialog();
                dialog = ProgressDialog.show(this, "提示", "正在支付中...");
                Map<String, String> payInfo = new HashMap<>();
                if (payWayIndex == 1) {//支付宝支付
                    // Alipay uses the stored order id and a check code freshly computed for this
                    // call's timestamp.
                    requestAliPay(phoneNo,uid,serverTime,FileUtils.md5("YOUR_PAY_SIGN_KEY" + serverTime).substring(0, 10));
                    payInfo.put("支付方式", "支付宝");
                } else {//微信支付
                    // If WeChat is not installed, the attempt stops and the progress dialog just
                    // opened is closed.
                    if (!NetUtils.isWeixinAvilible(this)) {
                        dissProDialog();
                        showToast("尚未安装微信！");
                        return;
                    }
                    // For WeChat, a new order request is made even though an id is already stored.
                    // orderIdComplete keeps the stored id but opens the url from this response.
                    checkOderId.getOrderId("图片转文字助手",
                            String.valueOf(orderInfo.getPrice()),
                            StrUtil.getVersionName(this), phoneNo, "313", uid, serverTime,
                            FileUtils.md5("YOUR_PAY_SIGN_KEY" + serverTime).substring(0, 10), "");
                    payInfo.put("支付方式", "微信");
                }
                // Logged when a payment attempt starts, with only the method; onSuccess logs the
                // same event again with the price.
                MobclickAgent.onEventValue(this, "event_pay", payInfo, 0);
            }
        }
    }

    private ProgressDialog dialog;
    private WXResultReceiver resultReceiver;

    /**
     * Wraps AliPay: completion runs onSuccess, a failure is posted to the UI thread before
     * onFailed shows its toast, and cancelProcessDialog only closes the progress dialog.
     */
    private void requestAliPay(String phoneNo,final String uid, final String serverTime,String vCode) {
        AliPay pay=new AliPay(this, new AliPay.CallBack() {
            @Override
            public void onComplete() {
                onSuccess();
            }

            @Override
            public void onFail(String errMsg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onFailed();
                    }
                });
            }

            @Override
            public void cancelProcessDialog() {
                dissProDialog();
            }
        });
        // The order id passed last is non-empty, because pay() only reaches this call on its
        // branch where an id is stored.
        pay.pay("图片转文字助手",String.valueOf(orderInfo.getPrice()),
                StrUtil.getVersionName(this),phoneNo,"313",uid,serverTime,vCode,"",orderInfo.getOrderId());
    }

    /**
     * api checks WeChat payment status and reports through CheckStatusComplete or
     * CheckStatusFailthInfo; checkOderId requests order ids and reports through orderIdComplete or
     * orderIdFailInfo.
     */
    WeChatPayH5 api;
    private CheckOderId checkOderId;

    /**
     * The first id received is kept, so later responses do not replace the order being paid. For
     * WeChat, the progress dialog is closed and the response url is opened in WeChatWebPay.
     * Otherwise pay() runs again and, now finding an id, starts Alipay.
     */
    @Override
    public void orderIdComplete(String orderId, String url) {
        if (TextUtils.isEmpty(orderInfo.getOrderId())) {
            orderInfo.setOrderId(orderId);
        }
        if (!TextUtils.isEmpty(orderInfo.getOrderId()) && payWayIndex == 2) {
            dissProDialog();
            if (!NetUtils.isWeixinAvilible(this)) {
                showToast("尚未安装微信！");
            } else {
                Intent intent = new Intent(this, WeChatWebPay.class);
                intent.putExtra("url", url);
                startActivity(intent);
            }
        } else {
            pay();
        }
    }

    /**
     * Only shows a toast and closes the dialog; the order id stays empty, so the next press of pay
     * requests a new one.
     */
    @Override
    public void orderIdFailInfo(String msg) {
        showToast("订单号请求失败，请检查网络");
        dissProDialog();
    }

    /**
     * The server confirmed the WeChat payment, so the same success path as Alipay runs.
     */
    @Override
    public void CheckStatusComplete(CheckPayStatusResponse response) {
        dissProDialog();
        onSuccess();
    }

    /**
     * Counts the status checks for the current WeChat order, starting at 1 for the check the
     * receiver sends.
     */
    private int reQuestCount = 1;
    /**
     * Created as a field with no Looper argument, so it is bound to the thread that constructs the
     * activity. Code 100004, the code reGetTime hands to DelayTimerServiceSend, counts a retry and
     * repeats the status check for the stored order id. Other codes are ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100004:
                    reQuestCount++;
                    api.getCheckStatus(orderInfo.getOrderId());
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Hands the handler and code 100004 to DelayTimerServiceSend on the shared thread pool, so the
     * next status check is triggered through the handler rather than called directly here.
     */
    private void reGetTime() {
        ThreadPoolWrapper.getInstance().executeThread(new DelayTimerServiceSend(mHandler, 100004));
    }

    /**
     * The receiver's check runs at count 1 and each handler retry raises the count by one. So at
     * most 20 checks run (19 retries) before the purchase is reported as failed. Resetting the
     * counter to 1 lets a later broadcast start a fresh sequence.
     */
    @Override
    public void CheckStatusFailthInfo(String info) {
        if (reQuestCount == 20) {
            reQuestCount = 1;
            dissProDialog();
            onFailed();
            Toast.makeText(this, "由于网络原因，VIP权限可能有延迟；购买20分钟后仍未开通请尝试重新登录", Toast.LENGTH_SHORT).show();
        } else {
            reGetTime();
        }
    }

    /**
     * dialog stays null until the first pay attempt or broadcast, hence the check; several callers
     * invoke this more than once per attempt.
     */
    private void dissProDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Shared failure end for Alipay errors and for WeChat status checks that ran out of retries.
     */
    public void onFailed() {
        dissProDialog();
        showToast("支付失败");
    }

    /**
     * Grants VIP locally by setting auth and storing the price. It then extends the VIP end time
     * by the plan length and logs the event before showing a dialog whose button closes the
     * screen.
     */
    public void onSuccess() {
        dissProDialog();
        PROFILE.putAuth(true);
        PROFILE.putWXPrice(String.valueOf(orderInfo.getPrice()));

        Date startTime;
        // With no stored VIP time, the new period starts at the stored system time; otherwise it
        // starts from the stored VIP end time.
        if (TextUtils.isEmpty(PROFILE.getVIPTime())) {
            // Appending "000" turns the stored seconds value into milliseconds in string form; for
            // example, "1700000000" becomes "1700000000000".
            startTime = DateUtils.getStrDateTime(PROFILE.getSystemTime() + "000");
        } else {
            startTime = new Date(DateUtils.parseLongTime(PROFILE.getVIPTime()));
        }
        // The plan is recognised by price alone: scheme_1 adds a month, scheme_2 a year and
        // scheme_3 three years. An empty result from DateUtils leaves the old VIP time in place.
        if (Products.scheme_1.price == orderInfo.getPrice()) {//月包
            String endTime = DateUtils.lastMonthTime(startTime);
            if (!TextUtils.isEmpty(endTime)) {
                PROFILE.putVIPTime(endTime);
            }
        } else if (Products.scheme_2.price == orderInfo.getPrice()) {//年包
            String endTime = DateUtils.lastYearTime(startTime);
            if (!TextUtils.isEmpty(endTime)) {
                PROFILE.putVIPTime(endTime);
            }
        } else if (Products.scheme_3.price == orderInfo.getPrice()) {//三年包
            String endTime = DateUtils.lastThreeYearTime(startTime);
            if (!TextUtils.isEmpty(endTime)) {
                PROFILE.putVIPTime(endTime);
            }
        } else {
            // A price that matches no plan withdraws the auth flag set above, while the analytics
            // and success dialog below still run.
            PROFILE.putAuth(false);
        }
        // A second analytics event for the same purchase, this time with the plan price.
        Map<String, String> payInfo = new HashMap<>();
        if (payWayIndex == 1) {//支付宝支付
            payInfo.put("支付方式", "支付宝");
        } else {//微信支付
            payInfo.put("支付方式", "微信");
        }
        payInfo.put("套餐价格", String.valueOf(orderInfo.getPrice()));
        MobclickAgent.onEventValue(this, "event_pay", payInfo, 0);
        // Closing the success dialog finishes the activity without calling setResult, unlike the
        // back view.
        new IDialog.Builder(this).setMsg("支付成功").setNegativeButton("确定", new IDialog.onNegativeListener() {
            @Override
            public void onNegative(AlertDialog dialog) {
                finish();
            }
        }).show();
    }


    /**
     * Pairs with registerReceiver in onCreate, using the same receiver instance.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(resultReceiver);
    }

    /**
     * An inner class, so it can reach dialog, api and orderInfo. Each matching broadcast starts a
     * status check for the stored order id and leaves reQuestCount as it is.
     */
    class WXResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Replaces the dialog field, so later dissProDialog calls close this verification
            // dialog.
            dialog = ProgressDialog.show(VIPActivity.this, "提示", "支付校验中...");
            api.getCheckStatus(orderInfo.getOrderId());
        }
    }

    /**
     * Only ACTION_WX_PAY_BACK is accepted; the receiver is kept in a field so onDestroy can
     * unregister the same instance.
     */
    private void registerReceiver() {
        resultReceiver = new WXResultReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_WX_PAY_BACK);
        registerReceiver(resultReceiver, intentFilter);
    }

}
