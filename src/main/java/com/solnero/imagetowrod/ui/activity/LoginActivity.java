/*
 * Drives the login screen with three sign-in routes: phone number with SMS code and image captcha,
 * QQ through the Tencent SDK, and WeChat. Phone login validates the form locally, then hands off
 * to request methods inherited from BaseLoginActivity. QQ results reach listener through
 * onActivityResult; Appidobtain then calls back parseQQAuthInfo and finally qqLoginComplete or
 * qqLoginFail. WeChat login data arrives as a broadcast caught by mBroadcastReceiver. Both social
 * routes write the same PROFILE fields and end in onLoginStateResult(true), which broadcasts
 * success and closes the activity; the receiver registered in initView is released in onDestroy.
 */
package com.solnero.imagetowrod.ui.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.solnero.imagetowrod.R;
import com.solnero.imagetowrod.bean.WxTokenBean;
import com.solnero.imagetowrod.constants.PROFILE;
import com.solnero.imagetowrod.databinding.ActivityLoginBinding;
import com.solnero.imagetowrod.listener.BaseUIListener;
import com.solnero.imagetowrod.listener.EventListener;
import com.solnero.imagetowrod.net.Appidobtain;
import com.solnero.imagetowrod.services.CountTimerService;
import com.solnero.imagetowrod.ui.BaseLoginActivity;
import com.solnero.imagetowrod.ui.view.IDialog;
import com.solnero.imagetowrod.util.JsonUtils;
import com.solnero.imagetowrod.util.NetUtils;
import com.solnero.imagetowrod.util.StrUtil;
import com.solnero.imagetowrod.wxapi.WXApiConsts;
import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import io.reactivex.functions.Consumer;

import org.json.JSONObject;

/**
 * 登录相关的Activity
 */


public class LoginActivity extends BaseLoginActivity implements EventListener, Appidobtain.AppIdCallBack {

    ActivityLoginBinding binding;
    private Appidobtain appidobtain;
    private final String SCOPE = "get_user_info,add_t"; //QQ登录需要设置的scope
    private final String QQ_APP_ID = "YOUR_QQ_APPID"; //QQ互联申请的APP ID
    private Tencent mTencent; //QQ的sdk提供
    private UserInfo mInfo = null;
    /**
     * Handles the QQ authorization result that onActivityResult forwards. Openid and token are set
     * on mTencent first because the UserInfo built next reads mTencent.getQQToken(). The nickname
     * then comes back on mHandler, and the raw response text goes to Appidobtain for the
     * server-side login.
     */
    IUiListener listener = new QQLoginUiListener() {
        @Override
        protected void doComplete(JSONObject values) {
            initOpenidAndToken(values);
            mInfo = new UserInfo(LoginActivity.this, mTencent.getQQToken());
            mInfo.getUserInfo(new BaseUIListener(LoginActivity.this, "get_simple_userinfo", mHandler));
            appidobtain.parseQQAuthInfo(values.toString());
        }
    };

    @Override
    protected void initData() {
        initRetrofit();
        // The first image captcha is requested as soon as setup ends, so the form is usable
        // without tapping the captcha image.
        getIMGVerificationCode();
    }

    @Override
    protected void initView() {
        // mBroadcastReceiver is a field initializer, so it already exists here even though it is
        // declared further down. It stays registered until onDestroy.
        registerBoradcastReceiver();
        // The Tencent instance must exist before any QQ result reaches listener, because
        // initOpenidAndToken and the UserInfo call both use it.
        mTencent = Tencent.createInstance(QQ_APP_ID, getApplicationContext());
        binding.setClickListener(this);
        appidobtain = new Appidobtain(this);
        binding.imgToolbarLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar icon asks for confirmation instead of closing. The activity finishes
                // only inside the dialog's negative-button callback.
                IDialog.showWaringDialog(LoginActivity.this, "确定退出登录操作?", null, new IDialog.onNegativeListener() {
                    @Override
                    public void onNegative(AlertDialog dialog) {
                        dialog.dismiss();
                        LoginActivity.this.finish();
                    }
                });
            }
        });
    }


    @Override
    protected void setContentView() {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_login);
    }

    @Override
    protected String getPageName() {
        return "登录";
    }


    @Override
    public void showErrorTip(final String msg) {
        // Posting to the main thread lets this be called from any thread, since a Toast must be
        // shown from the main looper.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void clearErrorTip() {

    }

    @Override
    public void storeLoginState(int isAuth, boolean login, String mobileNumber) {
        // Only an isAuth of exactly 1 is stored as authorised; 0, 2 or any other value stores
        // false. The QQ and WeChat paths pass the openid as the third argument, so that slot is
        // not always a phone number.
        PROFILE.putAuth(isAuth == 1);
        PROFILE.putLogin(login);
        PROFILE.putNumber(mobileNumber);
    }

    @Override
    public void onLoginStateResult(boolean isSuccess) {
        // A failure only shows a toast and keeps the screen open. A success goes through
        // onFinished, so the broadcast is sent before the activity closes.
        if (!isSuccess) {
            showToast(this.getResources().getString(R.string.bind_fail));
        } else {
            showToast(this.getString(R.string.bind_success));
            //登录成功,退出当前activity
            onFinished();
        }
    }

    /**
     * 登录成功后发送广播通知,并关闭当前页面
     */
    private void onFinished() {
        // Receivers of this action learn about the login. It is sent before finish(), while the
        // activity is still alive.
        Intent intent = new Intent("com.solnero.login.sucess.action");
        sendBroadcast(intent);
        finish();
    }


    @Override
    public void onVerifyCodeStateResult(boolean isSuceess) {
        if (!isSuceess) {
            showToast("获取验证码失败");
        }
    }

    @Override
    public void onImgVerifyCodeResult(Bitmap bitmap) {
        clearErrorTip();
        if (bitmap != null) {
            binding.ivImgCode.setImageBitmap(bitmap);
        } else {
            showErrorTip(getString(R.string.get_img_failed));
        }
    }

    @Override
    public void onImgVerifyCodeFailed(Exception e) {
        showErrorTip(getString(R.string.get_img_failed));
    }

    @Override
    public void onTimerCounting(String time) {
        // While counting, the button is marked selected and made unclickable, so no new code can
        // be requested. With time "58" it reads 重新发送(58s). onTimerFinished reverses all three
        // changes.
        binding.btnGetVerificationCode.setSelected(true);
        binding.btnGetVerificationCode.setClickable(false);
        binding.btnGetVerificationCode.setText("重新发送(" + time + "s)");
    }

    @Override
    public void onTimerFinished() {
        binding.btnGetVerificationCode.setSelected(false);
        binding.btnGetVerificationCode.setText("获取验证码");
        binding.btnGetVerificationCode.setClickable(true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //登录
            case R.id.btn_login:
                doLogin();
                break;
            //获取验证码
            case R.id.btn_get_verification_code:
                checkPermissionAndGetVerificationCode();
                break;
            //获取图形验证码
            case R.id.iv_img_code:
                // StrUtil.isNotFastClick throttles rapid taps, so a burst of taps does not fire a
                // burst of captcha requests.
                if (StrUtil.isNotFastClick()) {
                    getIMGVerificationCode();
                }
                break;
        }
    }


    /**
     * JSONObject.getString throws when a key is missing; the exception is caught, so an incomplete
     * response leaves mTencent unchanged. Keys that are present but empty are skipped by the check
     * below as well.
     */
    public void initOpenidAndToken(JSONObject jsonObject) {
        try {
            String token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            String openId = jsonObject.getString("openid");
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(openId)) {
                mTencent.setAccessToken(token, expires);
                mTencent.setOpenId(openId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkPermissionAndGetVerificationCode() {
        // READ_PHONE_STATE is requested first. The SMS code is requested only when the result is
        // granted; otherwise a snackbar explains the permission and nothing is sent.
        requestPermission(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) throws Exception {
                if (granted) {
                    getVerificationCode();
                } else {
                    snackShow(R.string.permission_read_phone_state);
                }
            }
        }, Manifest.permission.READ_PHONE_STATE);
    }


    /**
     * 获取验证码
     */
    private void getVerificationCode() {
        clearErrorTip();
        String number = binding.etNumber.getText().toString().trim();
        String img_code = binding.etImgCode.getText().toString().trim();
        // Checks stop at the first failure, in this order: empty number, number rejected by
        // isMobileNO, empty image captcha, captcha not equal to the inherited imgVerificationCode,
        // then no network. The comparison is exact and case-sensitive.
        if (TextUtils.isEmpty(number)) {
            showErrorTip(getResources().getString(R.string.mobile_number_can_not_be_null));
        } else if (!isMobileNO(number)) { //验证手机号是否合法
            showErrorTip(getResources().getString(R.string.mobile_number_format_error));
        } else if (TextUtils.isEmpty(img_code)) {
            showErrorTip("图片验证码不能为空");
        } else if (!TextUtils.equals(img_code, imgVerificationCode)) {
            showErrorTip("图片验证码错误");
        } else {
            if (!NetUtils.isNetworkAvailable(this)) {
                showToast("网络错误，请检查网络！");
            } else {
                //开启验证码计时服务
                Intent intent = new Intent(this, CountTimerService.class);
                // The countdown service starts before the request is sent, so the button locks
                // even if the request later fails. The request carries the number, a fixed app
                // label, the fixed code "313" and the typed captcha.
                startService(intent);
                doGetVerificationCodeRequest(number, "图片转文字助手", "313", img_code);
            }
        }
    }


    /**
     * 进行登录操作
     */
    private void doLogin() {
        clearErrorTip();
        String number = binding.etNumber.getText().toString().trim();
        String verification_code = binding.etVerificationCode.getText().toString().trim();
        String img_code = binding.etImgCode.getText().toString().trim();
        // Same order as getVerificationCode, with the SMS code checked after the number. A code of
        // "123" fails the length check, while "1234" passes. The image captcha is checked again
        // here against imgVerificationCode.
        if (TextUtils.isEmpty(number)) {
            showErrorTip(getResources().getString(R.string.mobile_number_can_not_be_null));
        } else if (!isMobileNO(number)) { //验证手机号是否合法
            showErrorTip(getResources().getString(R.string.mobile_number_format_error));
        } else if (TextUtils.isEmpty(verification_code)) {
            showErrorTip(getResources().getString(R.string.verification_code_can_not_be_null));
        } else if (verification_code.length() < 4) { //验证验证码是否合法
            showErrorTip(getResources().getString(R.string.verification_code_format_error));
        } else if (TextUtils.isEmpty(img_code)) {
            showErrorTip("图片验证码不能为空");
        } else if (!TextUtils.equals(img_code, imgVerificationCode)) {
            showErrorTip("图片验证码错误");
        } else if (!NetUtils.isNetworkAvailable(this)) {
            showToast("网络错误，请检查网络！");
        } else {
            //登录请求
            doLoginRequest(number, verification_code, "图片转文字助手", "313");
        }
    }


    @Override
    public void onBackPressed() {
        // Back never closes directly; it shows the same confirmation dialog as the toolbar icon.
        IDialog.showWaringDialog(LoginActivity.this, "确定退出登录操作?", null, new IDialog.onNegativeListener() {
            @Override
            public void onNegative(AlertDialog dialog) {
                dialog.dismiss();
                LoginActivity.this.finish();
            }
        });
    }

    @Override
    public void appIdComplete(String appid) {
        // Receives the app id that Appidobtain obtained. It builds a WeChat authorization request
        // with user-info scope and sends it through the API initialised for that id.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        WXApiConsts.getInstance().initWXAction(this, appid).sendReq(req);
    }

    @Override
    public void appIdFail(String error) {
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Created during construction with no explicit Looper, so it runs on the thread that built the
     * activity. It is handed to BaseUIListener for the QQ user-info query. Code 0 carries the JSON
     * response whose nickname is saved, 1 a UiError that is only logged, and 2 a cancellation.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    JSONObject response = (JSONObject) msg.obj;
                    PROFILE.putUserName(JsonUtils.getJsonValue(response, "nickname"));
                    break;
                case 1:
                    UiError e = (UiError) msg.obj;
                    Log.d("QQ_info_errot", "errorMsg:" + e.errorMessage + "errorDetail:" + e.errorDetail);
                    break;
                case 2:
                    Log.d("QQ_info_onCancel", "onCancel");
                    break;
            }
        }
    };

    @Override
    public void parseQQAuthInfo(String openId) {
        // Receives the openid taken from the QQ response. It sends that openid to the server login
        // together with the fixed code "313" and the unique id from PROFILE.
        appidobtain.authorQQAction("313", PROFILE.getUniqueId(this), openId);
    }

    @Override
    public void qqLoginFail(String msg) {
        IDialog.showTips(this, msg);
    }

    @Override
    public void qqLoginComplete(WxTokenBean wxTokenBean) {
        // Mirrors mBroadcastReceiver: price and openid are saved, and the login state is stored
        // with the openid in the number slot. The bind-mobile flag is true only when the server
        // returned a non-empty mobile. auth must be a decimal integer string, and only "1" means
        // authorised.
        final String wxprice = wxTokenBean.getResponseData().getProduct_price();
        final String mobile = wxTokenBean.getResponseData().getMobile();
        final String openid = wxTokenBean.getResponseData().getAuth_info().getOpenid();
        final String auth = wxTokenBean.getResponseData().getAuth();
        int isAuth = Integer.parseInt(auth);
        PROFILE.putWXPrice(wxprice);
        PROFILE.putWXOpenId(openid);
        storeLoginState(isAuth, true, openid);
        if (TextUtils.isEmpty(mobile)) {
            PROFILE.putBindMobile(false);
        } else {
            PROFILE.putBindMobile(true);
        }
        onLoginStateResult(true);
    }


    /**
     * Lets the anonymous listener override only doComplete. QQ errors and cancellations are
     * ignored, and a completed response is cast straight to JSONObject.
     */
    private class QQLoginUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            doComplete((JSONObject) response);
        }

        @Override
        public void onError(UiError e) {
        }

        @Override
        public void onCancel() {
        }

        protected void doComplete(JSONObject values) {
        }
    }


    /**
     * 微信登录广播注册
     */
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.hundun.wxahour.action");
        //注册广播，只收本应用发出的（其他应用不能伪造登录结果）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mBroadcastReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mBroadcastReceiver, myIntentFilter, getPackageName() + ".permission.WX_LOGIN", null);
        }
    }

    /**
     * 微信登录注销广播
     */
    public void unregisterBroadcastReceiver() {
        // Must be paired with the registration in initView; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(mBroadcastReceiver);
    }


    @Override
    public void onDestroy() {
        //注销广播
        unregisterBroadcastReceiver();
        super.onDestroy();
    }

    /**
     * 实现BroadcastReceiver广播
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // All four extras are strings, and isAuth must parse as an integer. After that the
            // steps match qqLoginComplete, ending in the same success path.
            if ("com.hundun.wxahour.action".equals(intent.getAction())) {
                String wxprice = intent.getStringExtra("wx_payprice");
                String mobile = intent.getStringExtra("bind_mobile");
                String openid = intent.getStringExtra("wx_openid");
                String auth = intent.getStringExtra("isAuth");

                int isAuth = Integer.parseInt(auth);
                PROFILE.putWXPrice(wxprice);
                PROFILE.putWXOpenId(openid);
                storeLoginState(isAuth, true, openid);
                if (TextUtils.isEmpty(mobile)) {
                    PROFILE.putBindMobile(false);
                } else {
                    PROFILE.putBindMobile(true);
                }
                onLoginStateResult(true);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarding the result lets the SDK call listener; without this forwarding the QQ login
        // step never completes.
        Tencent.onActivityResultData(requestCode, resultCode, data, listener);

    }

    /**
     * 启动登录Activity
     *
     * @param context
     */
    public static void startLoginActivity(Context context) {
        // Starts the screen with a plain intent that carries no extras.
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

}
