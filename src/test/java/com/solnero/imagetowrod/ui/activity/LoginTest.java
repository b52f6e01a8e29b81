package com.solnero.imagetowrod.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnero.imagetowrod.AppTest;
import com.solnero.imagetowrod.R;
import com.solnero.imagetowrod.constants.PROFILE;
import com.solnero.imagetowrod.services.CountTimerService;
import com.tencent.tauth.Tencent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Logging in by phone number: image code, SMS code from the server stand-in's log, countdown, input checks. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private LoginActivity login;

    @Before
    public void setUp() {
        AppTest.server();
        AppTest.grantAll();
    }

    @Test
    public void logsInWithSmsCodeAndMeTabShowsNumber() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.myOCR).performClick();
        main.get().findViewById(R.id.userStatusView).performClick();
        login = AppTest.follow(main.get());

        String mobile = "13800004401";
        String code = askSmsCode(mobile);
        type(R.id.et_verification_code, code);
        click(R.id.btn_login);
        AppTest.waitFor("login", 15000, () -> login.isFinishing());

        assertEquals(app(R.string.bind_success), ShadowToast.getTextOfLatestToast());
        assertTrue(PROFILE.isLogin());
        assertFalse(PROFILE.isAuth());
        assertEquals(mobile, PROFILE.getLoginMobileNumber());
        assertTrue(PROFILE.getMyCookie(), PROFILE.getMyCookie().startsWith("my_cookie="));
        List<Intent> sent = Shadows.shadowOf(AppTest.app()).getBroadcastIntents();
        assertTrue(sent.stream().anyMatch(i -> "com.solnero.login.sucess.action".equals(i.getAction())));

        main.pause().resume();
        assertEquals(mobile, ((TextView) main.get().findViewById(R.id.my_loginName)).getText().toString());
    }

    @Test
    public void wrongSmsCodeIsRefusedAndBackAsksFirst() {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String code = askSmsCode("13800004402");
        type(R.id.et_verification_code, code.charAt(0) == '9' ? "1" + code.substring(1) : "9" + code.substring(1));
        click(R.id.btn_login);
        AppTest.waitFor("refusal", 15000, () -> app(R.string.bind_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(PROFILE.isLogin());
        assertFalse(login.isFinishing());

        login.onBackPressed();
        assertEquals("确定退出登录操作?", dialogText(R.id.tv_msg));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_negative).performClick();
        assertTrue(login.isFinishing());
    }

    @Test
    public void countdownShowsSecondsLeftThenAsksAgain() {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        askSmsCode("13800004403");
        Intent started = Shadows.shadowOf(login).getNextStartedService();
        assertEquals(CountTimerService.class.getName(), started.getComponent().getClassName());

        Robolectric.buildService(CountTimerService.class, started).create().startCommand(0, 1);
        idle(Duration.ofSeconds(10));
        TextView button = login.findViewById(R.id.btn_get_verification_code);
        assertTrue(button.getText().toString(), button.getText().toString().matches("重新发送\\(5\\ds\\)"));
        assertFalse(button.isClickable());
        idle(Duration.ofSeconds(51));
        assertEquals("获取验证码", button.getText().toString());
        assertTrue(button.isClickable());
    }

    @Test
    public void inputIsCheckedBeforeAskingTheServer() throws Exception {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(R.id.btn_get_verification_code);
        assertEquals(app(R.string.mobile_number_can_not_be_null), ShadowToast.getTextOfLatestToast());
        type(R.id.et_number, "23800004404");
        click(R.id.btn_get_verification_code);
        assertEquals(app(R.string.mobile_number_format_error), ShadowToast.getTextOfLatestToast());
        type(R.id.et_number, "13800004404");
        click(R.id.btn_get_verification_code);
        assertEquals("图片验证码不能为空", ShadowToast.getTextOfLatestToast());
        String imgCode = AppTest.imgCode(login);
        type(R.id.et_img_code, imgCode.charAt(0) == '1' ? "2" + imgCode.substring(1) : "1" + imgCode.substring(1));
        click(R.id.btn_get_verification_code);
        assertEquals("图片验证码错误", ShadowToast.getTextOfLatestToast());
        assertNull(Shadows.shadowOf(login).getNextStartedService());

        type(R.id.et_img_code, imgCode);
        type(R.id.et_verification_code, "123");
        click(R.id.btn_login);
        assertEquals(app(R.string.verification_code_format_error), ShadowToast.getTextOfLatestToast());
        AppTest.pass(300);
        assertFalse(AppTest.server().log().stream().anyMatch(l -> l.contains("13800004404")));

        Object before = ((ImageView) login.findViewById(R.id.iv_img_code)).getDrawable();
        AppTest.pass(1000); // the app ignores taps less than 1 s apart
        click(R.id.iv_img_code);
        idle(Duration.ZERO);
        assertNotSame(before, ((ImageView) login.findViewById(R.id.iv_img_code)).getDrawable());
    }

    /** Types the number and the image code, taps 获取验证码 and reads the SMS code from the server's log. */
    private String askSmsCode(String mobile) {
        type(R.id.et_number, mobile);
        type(R.id.et_img_code, AppTest.imgCode(login));
        int seen = AppTest.server().log().size();
        click(R.id.btn_get_verification_code);
        return AppTest.smsCode(mobile, seen);
    }

    @Test
    public void qqLoginResultLogsInWithTheOpenid() {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Shadows.shadowOf((TelephonyManager) login.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("864000000004430");
        // what the QQ login screen hands back (the SDK's key_response)
        Intent qq = new Intent().putExtra("key_response",
                "{\"access_token\":\"AT0001\",\"expires_in\":\"7776000\",\"openid\":\"QQOPENID0001\"}");
        login.onActivityResult(Tencent.REQUEST_LOGIN, Activity.RESULT_OK, qq);
        AppTest.waitFor("QQ login", 15000, () -> login.isFinishing());

        assertEquals(app(R.string.bind_success), ShadowToast.getTextOfLatestToast());
        assertTrue(PROFILE.isLogin());
        assertEquals("QQOPENID0001", PROFILE.getLoginMobileNumber());
        assertTrue(AppTest.server().log().contains("QQ 登录 QQOPENID0001"));
    }

    private void type(int id, String text) {
        ((TextView) login.findViewById(id)).setText(text);
    }

    private void click(int id) {
        login.findViewById(id).performClick();
    }

    private static void idle(Duration duration) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    private static String app(int resId) {
        return AppTest.app().getString(resId);
    }
}
