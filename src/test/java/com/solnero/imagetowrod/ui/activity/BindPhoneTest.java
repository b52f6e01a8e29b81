package com.solnero.imagetowrod.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.solnero.imagetowrod.AppTest;
import com.solnero.imagetowrod.R;
import com.solnero.imagetowrod.constants.PROFILE;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Binding a phone number after paying (PayResultActivity, opened directly) against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneTest {

    private PayResultActivity bind;

    @Before
    public void setUp() {
        AppTest.server();
        AppTest.grantAll();
        TelephonyManager tm = (TelephonyManager) AppTest.app().getSystemService(Context.TELEPHONY_SERVICE);
        Shadows.shadowOf(tm).setDeviceId("864000000004420");
    }

    @Test
    public void bindsOnceThenSaysExisted() {
        loggedInByWeChat("wx_openid_a");
        open();
        assertEquals("绑定手机号", ((TextView) bind.findViewById(R.id.title)).getText().toString());
        confirm("13800004421", askSmsCode("13800004421"));
        AppTest.waitFor("bound", 15000, () -> "手机号绑定成功".equals(dialogMessage()));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_negative).performClick();
        assertEquals("13800004421", PROFILE.getLoginMobileNumber());
        assertTrue(PROFILE.isBandMobile());
        assertTrue(bind.isFinishing());

        loggedInByWeChat("wx_openid_b");
        open();
        confirm("13800004421", askSmsCode("13800004421"));
        AppTest.waitFor("refusal", 15000, () -> "您已经绑定过了！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(bind.isFinishing());
        assertEquals("wx_openid_b", PROFILE.getLoginMobileNumber());
    }

    @Test
    public void badNumberWrongCodeAndServiceLine() {
        loggedInByWeChat("wx_openid_c");
        open();
        confirm("12345", "");
        assertEquals(View.VISIBLE, bind.findViewById(R.id.warmTipView).getVisibility());
        assertEquals("请填写正确的手机号码", ((TextView) bind.findViewById(R.id.warmTip)).getText().toString());

        String code = askSmsCode("13800004422");
        confirm("13800004422", code.charAt(0) == '9' ? "1" + code.substring(1) : "9" + code.substring(1));
        String wrong = AppTest.app().getString(R.string.verification_code_format_error);
        AppTest.waitFor("wrong code", 15000, () -> wrong.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(PROFILE.isBandMobile());
        assertFalse(bind.isFinishing());

        bind.findViewById(R.id.tv_service_weichat).performClick();
        Intent dial = Shadows.shadowOf(bind).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4001234567", dial.getDataString());
    }

    /** A WeChat login without a bound number, as LoginActivity's WeChat receiver stores it. */
    private static void loggedInByWeChat(String openid) {
        PROFILE.putWXOpenId(openid);
        PROFILE.putAuth(true);
        PROFILE.putLogin(true);
        PROFILE.putNumber(openid);
        PROFILE.putBindMobile(false);
    }

    private void open() {
        bind = Robolectric.buildActivity(PayResultActivity.class).setup().get();
    }

    /** Types the number and the SMS code, then taps 确定 (the app ignores taps less than 1 s apart). */
    private void confirm(String mobile, String smsCode) {
        type(R.id.phoneNum, mobile);
        type(R.id.et_verification_code, smsCode);
        AppTest.pass(1000);
        bind.findViewById(R.id.comfrimButton).performClick();
    }

    /** Types the number and the image code, taps 获取验证码 and reads the SMS code from the server's log. */
    private String askSmsCode(String mobile) {
        type(R.id.phoneNum, mobile);
        type(R.id.et_img_code, AppTest.imgCode(bind));
        int seen = AppTest.server().log().size();
        bind.findViewById(R.id.btn_get_verification_code).performClick();
        return AppTest.smsCode(mobile, seen);
    }

    private void type(int id, String text) {
        ((TextView) bind.findViewById(id)).setText(text);
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView msg = dialog == null ? null : dialog.findViewById(R.id.tv_msg);
        return msg == null ? null : msg.getText().toString();
    }
}
