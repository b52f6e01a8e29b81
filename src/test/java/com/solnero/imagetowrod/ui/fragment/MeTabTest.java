package com.solnero.imagetowrod.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.Unicorn;
import com.solnero.imagetowrod.AppTest;
import com.solnero.imagetowrod.R;
import com.solnero.imagetowrod.constants.PROFILE;
import com.solnero.imagetowrod.ui.activity.AboutUSActivity;
import com.solnero.imagetowrod.ui.activity.LoginActivity;
import com.solnero.imagetowrod.ui.activity.MainActivity;
import com.solnero.imagetowrod.ui.activity.VIPActivity;
import com.solnero.imagetowrod.ui.view.CustomTitleBarTrans;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/** The Me tab (MyOCRFragment in MainActivity's pager): login state, VIP info, logout and its links. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

    private MainActivity main;

    @Before
    public void setUp() {
        AppTest.server();
        AppTest.grantAll();
    }

    @Test
    public void loggedOutShowsLoginAndOpensLoginScreen() {
        openMeTab();
        assertEquals("登录", text(R.id.my_loginName));
        assertEquals(R.mipmap.menu_touxiao,
                Shadows.shadowOf(((ImageView) main.findViewById(R.id.my_logo)).getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, logoutButton().getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.img_vip).getVisibility());

        main.findViewById(R.id.userStatusView).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        main.findViewById(R.id.open_vip).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void vipShowsBadgeAndDateAndLogoutClearsIt() {
        Calendar nextYear = Calendar.getInstance();
        nextYear.add(Calendar.YEAR, 1);
        String until = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(nextYear.getTime());
        // what a login of a VIP stores (BaseLoginActivity.doLoginRequest → LoginActivity.storeLoginState)
        PROFILE.putVIPTime(until);
        PROFILE.putAuth(true);
        PROFILE.putLogin(true);
        PROFILE.putNumber("13800004411");
        openMeTab();
        assertEquals("13800004411", text(R.id.my_loginName));
        assertEquals(View.VISIBLE, main.findViewById(R.id.img_vip).getVisibility());
        assertEquals("VIP续费", text(R.id.txt_openvip));
        assertEquals("(VIP到期：" + until + ")", text(R.id.txt_viprenewal));
        main.findViewById(R.id.open_vip).performClick();
        assertEquals(VIPActivity.class.getName(), nextStarted().getComponent().getClassName());

        assertEquals(View.VISIBLE, logoutButton().getVisibility());
        logoutButton().performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确定退出?", ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString());
        dialog.findViewById(R.id.btn_negative).performClick();
        assertFalse(PROFILE.isLogin());
        assertFalse(PROFILE.isAuth());
        assertEquals("登录", text(R.id.my_loginName));
        assertEquals(View.GONE, main.findViewById(R.id.img_vip).getVisibility());
        assertEquals("开通VIP", text(R.id.txt_openvip));
        assertFalse(text(R.id.txt_viprenewal).contains("VIP到期"));
    }

    @Test
    public void serviceAboutAndRatingLinks() {
        openMeTab();
        ConnectivityManager cm = (ConnectivityManager) AppTest.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        ConsultSource before = Unicorn.lastSource();
        main.findViewById(R.id.contact_service).performClick();
        assertEquals("网络错误，请检查网络！", ShadowToast.getTextOfLatestToast());
        assertTrue(before == Unicorn.lastSource());

        Shadows.shadowOf(cm).setActiveNetworkInfo(network);
        main.findViewById(R.id.contact_service).performClick();
        assertNotSame(before, Unicorn.lastSource());
        assertEquals("图片转文字助手客服", Unicorn.lastTitle());
        assertEquals("未登录", Unicorn.lastSource().custom);

        main.findViewById(R.id.about_us).performClick();
        assertEquals(AboutUSActivity.class.getName(), nextStarted().getComponent().getClassName());
        main.findViewById(R.id.my_evaluation).performClick();
        Intent market = nextStarted();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.solnero.imagetowrod", market.getDataString());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void titleBarTextSizesFromTheLayoutAreSpOnADenseScreen() {
        // the Me tab's title bar as a layout that sets the title size would inflate it
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.titleTextSize, "20sp").addAttribute(R.attr.rightTextShown, "true").build();
        CustomTitleBarTrans bar = new CustomTitleBarTrans(AppTest.app(), attrs);
        float sp = AppTest.app().getResources().getDisplayMetrics().scaledDensity;
        assertTrue(sp > 1);
        assertEquals(20 * sp, ((TextView) bar.findViewById(R.id.title)).getTextSize(), 0.5f);
        assertEquals(14 * sp, ((TextView) bar.findViewById(R.id.rightText)).getTextSize(), 0.5f);
    }

    private void openMeTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.myOCR).performClick();
        AppTest.pass(200);
    }

    /** The title bar's 退出, next to the user row. */
    private View logoutButton() {
        return ((View) main.findViewById(R.id.userStatusView).getParent()).findViewById(R.id.rightText);
    }

    private Intent nextStarted() {
        return Shadows.shadowOf(main).getNextStartedActivity();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
