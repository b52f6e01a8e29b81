package com.solnero.imagetowrod.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.solnero.imagetowrod.AppTest;
import com.solnero.imagetowrod.R;
import com.solnero.imagetowrod.constants.PROFILE;
import com.solnero.imagetowrod.global.Products;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Buying VIP in VIPActivity (Alipay, WeChat H5) and OpenVIPActivity against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VipPurchaseTest {

    private static final long DAY = 24L * 3600 * 1000;

    @After
    public void unpaid() {
        PayTask.answerPaidForTest(false);
    }

    @Test
    public void alipayPaidOrderTurnsVipOnForTheChosenYearPlan() {
        StubServer server = AppTest.server();
        AppTest.grantAll();
        long serverTime = System.currentTimeMillis() - DAY; // stored at yesterday's start
        loggedIn(serverTime);
        VIPActivity vip = open(VIPActivity.class);
        TextView payButton = vip.findViewById(R.id.payButton);
        assertEquals("确认支付 ￥" + Products.scheme_3.price, payButton.getText().toString());
        tap(vip, R.id.setOutView2);
        assertEquals("确认支付 ￥68.0", payButton.getText().toString());

        int before = server.orderIds().size();
        PayTask.answerPaidForTest(true);
        payButton.performClick();
        String orderId = newOrder(server, before);
        server.markPaid(orderId);
        AppTest.waitFor("VIP", 30000, PROFILE::isAuth);
        assertEquals(date(serverTime, Calendar.YEAR, 1), PROFILE.getVIPTime());
        assertEquals("支付成功", dialogMessage());
        assertEquals(before + 1, server.orderIds().size());
    }

    @Test
    public void payChecksLoginDeviceIdAndWeChatThenUnpaidAlipayFails() {
        StubServer server = AppTest.server();
        AppTest.grantAll();
        VIPActivity vip = Robolectric.buildActivity(VIPActivity.class).setup().get();
        int before = server.orderIds().size();
        tap(vip, R.id.payButton);
        assertTrue(AppTest.follow(vip) instanceof LoginActivity);

        loggedIn(System.currentTimeMillis());
        tap(vip, R.id.payButton);
        assertEquals("获取DEVICE_ID失败!", ShadowToast.getTextOfLatestToast());

        setDeviceId(vip);
        tap(vip, R.id.weChatPayView);
        tap(vip, R.id.payButton);
        AppTest.waitFor("尚未安装微信！", 10000, () -> "尚未安装微信！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shadowOf(vip).peekNextStartedActivity() == null);

        tap(vip, R.id.alyPayView);
        tap(vip, R.id.payButton);
        AppTest.waitFor("支付失败", 20000, () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(PROFILE.isAuth());
        assertEquals("", PROFILE.getVIPTime());
        assertEquals(before + 1, server.orderIds().size());
    }

    @Test
    public void weChatOpensH5PageAndPaidOrderTurnsVipOn() {
        StubServer server = AppTest.server();
        AppTest.grantAll();
        long serverTime = System.currentTimeMillis();
        loggedIn(serverTime);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = weChat.packageName;
        shadowOf(AppTest.app().getPackageManager()).installPackage(weChat);
        VIPActivity vip = open(VIPActivity.class);
        tap(vip, R.id.weChatPayView);
        int before = server.orderIds().size();
        vip.findViewById(R.id.payButton).performClick();
        String orderId = newOrder(server, before);
        final ShadowActivity shadowVip = shadowOf(vip);
        AppTest.waitFor("WeChatWebPay", 10000, () -> shadowVip.peekNextStartedActivity() != null);
        WeChatWebPay web = AppTest.follow(vip);
        ViewGroup root = (ViewGroup) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        WebView page = (WebView) root.getChildAt(0);
        assertEquals(server.url() + "ver2/h5pay/" + orderId, shadowOf(page).getLastLoadedUrl());

        web.onBackPressed(); // back from the H5 page: VIPActivity checks the order
        assertTrue(web.isFinishing());
        AppTest.pass(2500);
        assertFalse(PROFILE.isAuth());
        server.markPaid(orderId);
        AppTest.waitFor("VIP", 20000, PROFILE::isAuth);
        assertEquals(date(serverTime, Calendar.YEAR, 3), PROFILE.getVIPTime());
        assertEquals("支付成功", dialogMessage());
        assertEquals(before + 1, server.orderIds().size());
    }

    @Test
    public void openVipRenewsFromStoredEndDateWithOneOrderAfterPermissionGrant() {
        StubServer server = AppTest.server();
        loggedIn(System.currentTimeMillis());
        long end = System.currentTimeMillis() + 10 * DAY;
        PROFILE.putAuth(true);
        PROFILE.putVIPTime(date(end, Calendar.DAY_OF_MONTH, 0));
        OpenVIPActivity open = open(OpenVIPActivity.class);
        open.findViewById(R.id.rl_members).performClick();

        int before = server.orderIds().size();
        PayTask.answerPaidForTest(true);
        open.findViewById(R.id.btn_pay_openvip).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(open).getLastRequestedPermission();
        assertNotNull(asked);
        AppTest.grantAll();
        open.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        String orderId = newOrder(server, before);
        server.markPaid(orderId);
        String expected = date(end, Calendar.MONTH, 1);
        AppTest.waitFor("VIP renewed", 30000, () -> expected.equals(PROFILE.getVIPTime()));
        assertEquals("支付成功", dialogMessage());
        assertEquals(before + 1, server.orderIds().size());
    }

    private static void loggedIn(long serverTimeMillis) {
        PROFILE.putLogin(true);
        PROFILE.putNumber("13812345678");
        PROFILE.putSystemTime(String.valueOf(serverTimeMillis / 1000));
    }

    private static <T extends Activity> T open(Class<T> cls) {
        T activity = Robolectric.buildActivity(cls).setup().get();
        setDeviceId(activity);
        return activity;
    }

    private static void setDeviceId(Activity activity) {
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("866123045678901");
    }

    /** A user's tap; ButterKnife takes the next one only after the main looper ran. */
    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        AppTest.pass(200);
    }

    private static String newOrder(StubServer server, int before) {
        AppTest.waitFor("order", 10000, () -> server.orderIds().size() > before);
        List<String> ids = server.orderIds();
        return ids.get(ids.size() - 1);
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString();
    }

    private static String date(long millis, int field, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.add(field, amount);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(calendar.getTime());
    }
}
