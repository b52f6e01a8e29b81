/*
 * Binds a phone number to the profile through an image captcha and an SMS code, or, once a number
 * is already bound, only shows the payment-complete screen whose confirm button closes it. Setup
 * loads the image captcha, finds the views, wires the clicks and creates the CheckVerBind helper
 * with this activity as its callback. Requesting a code checks the phone permission, validates the
 * inputs locally, starts the countdown service and sends the SMS request; the countdown then
 * drives the button label. Confirming validates the inputs again and hands them to CheckVerBind,
 * whose answer arrives in verStatus. On success, the dialog's button saves the number and the
 * bound flag.
 */
package com.solnero.imagetowrod.ui.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solnero.imagetowrod.R;
import com.solnero.imagetowrod.constants.PROFILE;
import com.solnero.imagetowrod.net.CheckVerBind;
import com.solnero.imagetowrod.services.CountTimerService;
import com.solnero.imagetowrod.ui.BaseLoginActivity;
import com.solnero.imagetowrod.ui.view.CustomTitleBar;
import com.solnero.imagetowrod.ui.view.IDialog;
import com.solnero.imagetowrod.util.NetUtils;
import com.solnero.imagetowrod.util.StrUtil;

import io.reactivex.functions.Consumer;

/**
 * Implements both click handling and CheckVerBind.VerCallback, so the asynchronous bind outcome
 * returns to verStatus on this instance.
 */
public class PayResultActivity extends BaseLoginActivity implements View.OnClickListener, CheckVerBind.VerCallback {
    private View comfrimButton, iv_back;
    private View warmTipView;
    private TextView title, btnGetVerificationCode, feeBackView, warmTip, payValue, tvServiceWeichat;
    private ImageView ivImgCode;
    private EditText phoneNum, etImgCode, etVerificationCode;
    private CustomTitleBar titleBar;
    private CheckVerBind checkVerBind;
    /**
     * Overwritten by both the get-code path and the confirm path; the success dialog saves
     * whatever the last confirm read.
     */
    private String phoneNumStr;
    private String whereFrom;
    protected ProgressDialog progressDialog;

    @Override
    protected void initData() {
        //region 0 获取图片验证码
        initRetrofit();//retrofit初始化
        // Loads the image captcha that both the get-code and the confirm checks compare the typed
        // code against.
        getIMGVerificationCode();
        //endregion
    }

    @Override
    protected void initView() {
        // Views must be found first, because the listener and data steps dereference these fields;
        // checkVerBind exists only after initDatas runs.
        initViews();
        initLinsteners();
        initDatas();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_payresult);
    }

    @Override
    protected String getPageName() {
        // Uses the same bound test as initDatas, so the page name matches the title shown.
        return !PROFILE.isBandMobile() ? "绑定手机号" : "支付完成";
    }

    private void initViews() {
        titleBar = findViewById(R.id.titleBar_payresult);
        titleBar.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        warmTipView = findViewById(R.id.warmTipView);
        comfrimButton = findViewById(R.id.comfrimButton);
        iv_back = findViewById(R.id.iv_back);
        feeBackView = findViewById(R.id.feeBackView);
        title = findViewById(R.id.title);
        warmTip = findViewById(R.id.warmTip);
        payValue = findViewById(R.id.payValue);
        tvServiceWeichat = findViewById(R.id.tv_service_weichat);

        btnGetVerificationCode = findViewById(R.id.btn_get_verification_code);
        ivImgCode = findViewById(R.id.iv_img_code);
        phoneNum = findViewById(R.id.phoneNum);
        etImgCode = findViewById(R.id.et_img_code);
        etVerificationCode = findViewById(R.id.et_verification_code);


        View bandMobile = findViewById(R.id.ll_band_mobile);
        // An already-bound profile hides the whole binding form, leaving only the payment result.
        if (PROFILE.isBandMobile()) {
            bandMobile.setVisibility(View.GONE);
        }
    }

    private void initLinsteners() {
        iv_back.setOnClickListener(this);

        // The feedback view is forced visible and relabelled as an online-service entry, sharing
        // the click branch with the WeChat service text.
        feeBackView.setVisibility(View.VISIBLE);
        feeBackView.setText("在线客服");
        feeBackView.setOnClickListener(this);

        comfrimButton.setOnClickListener(this);
        tvServiceWeichat.setOnClickListener(this);
        btnGetVerificationCode.setOnClickListener(this);
        ivImgCode.setOnClickListener(this);
    }

    private void initDatas() {
        whereFrom = getIntent().getStringExtra("whereFrom");
        warmTipView.setVisibility(View.GONE);
        if (!PROFILE.isBandMobile()) {
            titleBar.setTitle("绑定手机号");
        } else {
            titleBar.setTitle("支付完成");
        }
        payValue.setText(PROFILE.getWxPayPrice());
        // Passing this as the callback routes the bind result to verStatus.
        checkVerBind = new CheckVerBind(PayResultActivity.this, this);
    }

    //绑定手机号确定
    private void bindMobileConfrim() {
        clearErrorTip();
        // For a bound profile the confirm button acts purely as a close, skipping all validation.
        if (PROFILE.isBandMobile()) {
            finish();
            return;
        }
        phoneNumStr = phoneNum.getText().toString().trim();
        String img_code = etImgCode.getText().toString().trim();
        String verCode = etVerificationCode.getText().toString().trim();
        // Checks run in order and stop at the first failure, so only one tip shows; an empty or
        // invalid phone skips every code check.
        if (!TextUtils.isEmpty(phoneNumStr) && StrUtil.isChinaPhoneLegal(phoneNumStr)) {
            if (TextUtils.isEmpty(img_code)) {
                showErrorTip("图片验证码不能为空");
            } else if (!TextUtils.equals(img_code, imgVerificationCode)) {
                showErrorTip("图片验证码错误");
            } else if (TextUtils.isEmpty(verCode)) {
                showErrorTip(getResources().getString(R.string.verification_code_can_not_be_null));
            } else {
                if (!NetUtils.isNetworkAvailable(this)) {
                    showErrorTip("网络错误，请检查网络！");
                    return;
                }

                String uniqueId = PROFILE.getUniqueId(this);
                if (TextUtils.isEmpty(uniqueId)) {
                    showErrorTip("获取DEVICE_ID失败!");
                    return;
                }
                // The progress dialog stays up until verStatus closes it.
                showProgressDialog();
                // The literal "313" is passed unchanged, the same value used in the SMS request.
                checkVerBind.checkVerificationCode(phoneNumStr, PROFILE.getLoginMobileNumber(), uniqueId, "313", verCode);
            }
        } else {
            // Only a bad phone number uses the inline warm tip; the other failures use a toast
            // through showErrorTip.
            warmTipView.setVisibility(View.VISIBLE);
            warmTip.setText("请填写正确的手机号码");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_get_verification_code://获取验证码按钮
                checkPermissionAndGetVerificationCode();
                break;
            case R.id.comfrimButton://确定
                // The fast-click guard drops rapid repeat taps, so one press sends only one bind
                // request.
                if (StrUtil.isNotFastClick()) {
                    bindMobileConfrim();
                }
                break;
            case R.id.iv_img_code://图片验证码更新
                if (StrUtil.isNotFastClick()) {
                    getIMGVerificationCode();
                }
                break;
            case R.id.feeBackView:
            case R.id.tv_service_weichat://在线客服
                final String contactPhoneNum = "4001234567";
                // Hands a fixed service number to NetUtils, which starts a phone call.
                NetUtils.startTelConversation(contactPhoneNum, PayResultActivity.this);
                break;
        }
    }


    private void showComfrimDialog() {
        new IDialog.Builder(this)
                .setMsg("手机号绑定成功")
                .setNegativeButton("确定", new IDialog.onNegativeListener() {
                    @Override
                    public void onNegative(AlertDialog dialog) {
                        // The number and bound flag persist only when the user taps this button;
                        // leaving another way stores nothing.
                        PROFILE.putNumber(phoneNumStr);
                        PROFILE.putBindMobile(true);
                        finish();
                    }
                }).show();
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation first and finishes only on the dialog's button, never
        // directly.
        IDialog.showWaringDialog(this, "确定退出绑定操作?", null, new IDialog.onNegativeListener() {
            @Override
            public void onNegative(AlertDialog dialog) {
                dialog.dismiss();
                finish();
            }
        });
    }


    private void checkPermissionAndGetVerificationCode() {
        // The code request runs only if READ_PHONE_STATE is granted; a denial shows a snackbar and
        // sends nothing.
        requestPermission(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                if (aBoolean) {
                    getVerificationCode();
                } else {
                    snackShow(R.string.permission_read_phone_state);
                }
            }
        }, Manifest.permission.READ_PHONE_STATE);
    }


    private void getVerificationCode() {
        clearErrorTip();

        phoneNumStr = phoneNum.getText().toString().trim();
        String img_code = etImgCode.getText().toString().trim();

        if (TextUtils.isEmpty(phoneNumStr)) {
            showErrorTip(getResources().getString(R.string.mobile_number_can_not_be_null));
            return;
        } else if (!isMobileNO(phoneNumStr)) {
            showErrorTip(getResources().getString(R.string.mobile_number_format_error));
            return;
        }
        if (TextUtils.isEmpty(img_code)) {
            showErrorTip("图片验证码不能为空");
            return;
        } else if (!TextUtils.equals(img_code, imgVerificationCode)) {
            showErrorTip("图片验证码错误");
            return;
        }
        if (!NetUtils.isNetworkAvailable(this)) {
            showErrorTip("网络错误，请检查网络！");
            return;
        }
        // The countdown service starts as soon as the local checks pass, before the request result
        // is known.
        Intent intent = new Intent(this, CountTimerService.class);
        startService(intent);
        doGetVerificationCodeRequest(phoneNumStr, "图片转文字助手", "313", img_code);
    }


    @Override
    public void showErrorTip(final String msg) {
        // Posting to the UI thread lets network callbacks call this from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(PayResultActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void clearErrorTip() {

    }

    @Override
    public void storeLoginState(int isAuth, boolean login, String mobileNumber) {

    }

    @Override
    public void onLoginStateResult(boolean success) {

    }

    @Override
    public void onVerifyCodeStateResult(boolean isSuccess) {
        // A successful send produces no message; only failure is reported.
        if (!isSuccess) {
            showErrorTip("获取验证码失败");
        }
    }

    @Override
    public void onImgVerifyCodeResult(Bitmap bitmap) {
        clearErrorTip();
        // A null bitmap is treated the same as a failed download.
        if (null != bitmap) {
            ivImgCode.setImageBitmap(bitmap);
        } else {
            showErrorTip(getString(R.string.get_img_failed));
        }
    }

    @Override
    public void onImgVerifyCodeFailed(Exception e) {
        showErrorTip(getString(R.string.get_img_failed));
    }

    @Override
    public void onTimerCounting(String leave) {
        // The button is disabled for the whole countdown, so remaining time "45" shows
        // "重新发送(45s)".
        btnGetVerificationCode.setSelected(true);
        btnGetVerificationCode.setClickable(false);
        btnGetVerificationCode.setText("重新发送(" + leave + "s)");
    }

    @Override
    public void onTimerFinished() {
        // Resets the label and clickability so a new code can be requested.
        btnGetVerificationCode.setSelected(false);
        btnGetVerificationCode.setText("获取验证码");
        btnGetVerificationCode.setClickable(true);
    }


    protected void showProgressDialog() {
        // Created once on first use and reused, keeping the same message and outside-touch
        // setting.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(PayResultActivity.this);
            progressDialog.setMessage("绑定手机号确认中……");
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.show();
    }

    protected void closeProgressDialog() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    @Override
    public void verStatus(String info) {
        closeProgressDialog();
        // Matches exact result strings: "existed" closes the page, "success" opens the
        // confirmation dialog, and any other value shows the generic failure toast.
        if ("短信验证码错误".equals(info)) {
            showToast(getResources().getString(R.string.verification_code_format_error));
        } else if ("existed".equals(info)) {

            showToast("您已经绑定过了！");
            finish();
        } else if ("success".equals(info)) {
            // The screen stays open behind the dialog until its button stores the binding and
            // finishes.
            showComfrimDialog();
            warmTipView.setVisibility(View.GONE);
        } else {
            showToast("绑定失败！");
        }
    }
}
