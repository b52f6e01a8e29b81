/*
 * Keeps the user's login state, mobile number, cookie, payment and trial flags and similar values
 * in one private SharedPreferences file, exposed through static put/get pairs. init(Context) must
 * run before any other accessor, because each one goes through the shared sp field and would throw
 * a NullPointerException while it is still null. Every write commits synchronously, and every read
 * falls back to an empty string or false. Two helpers work without stored state: one extracts a
 * cookie pair from a header value, and one derives a device identifier.
 */
package com.solnero.imagetowrod.constants;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 用户配置
 */

public class PROFILE {

    private static final String PROFILE = "profile";
    private static final String LOGIN_BOOLEAN_TAG = "is_login";
    private static final String LOGIN_MOBILE_NUMBER = "number";
    /**
     * Static, so once init runs the one preferences handle is shared by all callers for the life
     * of the process.
     */
    private static SharedPreferences sp;
    private static final String USER_NAME = "user_Name";
    private static final String WXAPP_ID = "wx_appid";
    private static final String WXAPP_OPENID = "wx_openid";
    private static final String BINDMOBILE_BOOLEAN_TAG = "is_bindmobile";
    private static final String COOKIE_TAG = "my_cookie";
    private static final String WX_PAY_PRICE = "wx_pay_price";
    private static final String VIPTIME = "vip_time";
    private static final String AUTH_BOOLEAN_TAG = "is_auth";
    private static final String FRIST_LOGIN = "frist_login";
    private static final String SYSTEM_TIME = "system_time";
    // 试用tag
    private static final String TRIAL_TAG = "is_trial";
    private static final String TRIAL_CAMREA_TAG = "is_camrea_trial";


    public static void init(Context context) {
        sp = context.getSharedPreferences(PROFILE, Context.MODE_PRIVATE);
    }

    public static void putUserName(String name) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(USER_NAME, name);
        // commit writes before returning; its success result is ignored here and in every other
        // setter.
        editor.commit();
    }

    public static String getUserName() {
        return sp.getString(USER_NAME,"");
    }


    public static void putNumber(String number) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(LOGIN_MOBILE_NUMBER, number);
        editor.commit();
    }

    public static String getLoginMobileNumber() {
        return sp.getString(LOGIN_MOBILE_NUMBER, "");
    }

    public static void putLogin(boolean login) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(LOGIN_BOOLEAN_TAG, login);
        editor.commit();
    }

    public static boolean isLogin() {
        return sp.getBoolean(LOGIN_BOOLEAN_TAG, false);
    }

    public static void putVIPTime(String viptime) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(VIPTIME, viptime);
        editor.commit();
    }

    public static String getVIPTime() {
        return sp.getString(VIPTIME, "");
    }

    public static void putMyCookie(String cookie) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(COOKIE_TAG, cookie);
        editor.commit();
    }

    public static String getMyCookie() {
        return sp.getString(COOKIE_TAG, "");
    }

    /**
     * Splits a Set-Cookie style value on ";" and keeps the last part containing "my_cookie=", with
     * ";" appended and any leading space kept. For example, "a=1; my_cookie=xyz; path=/" gives "
     * my_cookie=xyz;". Returns null for empty input or when no part has the name followed by "=".
     */
    public static String getMyCookie(String setCookie) {
        String cookie = null;
        if (!TextUtils.isEmpty(setCookie)) {
            if (setCookie.contains(COOKIE_TAG)) {
                String[] array = setCookie.split(";");
                for (String str : array) {
                    if (str.contains(COOKIE_TAG + "=")) {
                        cookie = str + ";";
                    }
                }
            }
        }
        return cookie;
    }

    public static void putBindMobile(boolean isBind) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(BINDMOBILE_BOOLEAN_TAG, isBind);
        editor.commit();
    }

    /**
     * Reads the flag written by putBindMobile under the same key.
     */
    public static boolean isBandMobile() {
        return sp.getBoolean(BINDMOBILE_BOOLEAN_TAG, false);
    }

    public static void putWXOpenId(String openId) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(WXAPP_OPENID, openId);
        editor.commit();
    }

    public static String wxOpenId() {
        return sp.getString(WXAPP_OPENID, "");
    }

    public static void putWXPrice(String price) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(WX_PAY_PRICE, price);
        editor.commit();
    }

    public static String getWxPayPrice() {
        return sp.getString(WX_PAY_PRICE, "");
    }

    public static void putWXAppId(String wxappid) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(WXAPP_ID, wxappid);
        editor.commit();
    }

    public static String wxAppId() {
        return sp.getString(WXAPP_ID, "");
    }

    public static void putAuth(boolean isAuth) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(AUTH_BOOLEAN_TAG, isAuth);
        editor.commit();
    }

    public static boolean isAuth() {
        return sp.getBoolean(AUTH_BOOLEAN_TAG, false);
    }

    /**
     * putrial and isTrial share one key; the camera trial flag below uses a separate key, so the
     * two trials are tracked apart.
     */
    public static void putrial(boolean isTrial) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(TRIAL_TAG, isTrial);
        editor.commit();
    }

    public static boolean isTrial() {
        return sp.getBoolean(TRIAL_TAG, false);
    }

    public static void putFristLogin(boolean isFrist) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(FRIST_LOGIN, isFrist);
        editor.commit();
    }

    public static boolean isFristLogin() {
        return sp.getBoolean(FRIST_LOGIN, false);
    }

    public static void putCemrearial(boolean isCameraTrial) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(TRIAL_CAMREA_TAG, isCameraTrial);
        editor.commit();
    }

    public static boolean isTCamreaTrial() {
        return sp.getBoolean(TRIAL_CAMREA_TAG, false);
    }

    public static void putSystemTime(String systemTime) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(SYSTEM_TIME, systemTime);
        editor.commit();
    }

    public static String getSystemTime() {
        return sp.getString(SYSTEM_TIME, "");
    }

    /**
     * Returns null when the device id is empty or the lookup throws, for example without
     * phone-state permission.
     */
    public static String getUniqueId(Activity context) {
        String uniqueId = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String tmDevice;
            tmDevice = tm.getDeviceId();
            String serial = "www.vendor.example";
            if (!TextUtils.isEmpty(tmDevice)) {
                // The cast to long happens before the shift, so the device id hash fills the top
                // 32 bits of the high half, and the low half is the sign-extended hash of a fixed
                // string. Removing the hyphens leaves 32 hex digits, and the same device id always
                // gives the same result.
                UUID deviceUuid = new UUID((long) tmDevice.hashCode() << 32,
                        serial.hashCode());

                uniqueId = deviceUuid.toString().replace("-", "");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return uniqueId;

    }

    /**
     * Clears only login, auth and the mobile number, in one commit; the user name, cookie, VIP
     * time, open id, app id and trial flags remain stored.
     */
    public static void logOut() {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(LOGIN_BOOLEAN_TAG, false);
        editor.putBoolean(AUTH_BOOLEAN_TAG, false);
        editor.putString(LOGIN_MOBILE_NUMBER, "");
        editor.commit();
    }

}
