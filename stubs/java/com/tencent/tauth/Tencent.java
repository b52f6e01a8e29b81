/**
 * Stand-in for the QQ open SDK's com.tencent.tauth.Tencent (not served here): it keeps the login token (access token,
 * expiry, openid) and turns the result of the QQ login screen into IUiListener calls, as the real SDK does. There is no
 * QQ app here, so a run or test supplies that result itself (an Intent with the SDK's extras: key_response = the login
 * JSON, or key_error_code / key_error_msg / key_error_detail). Only the members LoginActivity uses.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    /** Request code of the QQ login screen (the SDK's Constants.REQUEST_LOGIN). */
    public static final int REQUEST_LOGIN = 11101;
    /** Request code of the QQ OpenAPI screens (the SDK's Constants.REQUEST_API). */
    public static final int REQUEST_API = 10100;

    private static final int ERROR_JSON = -4;
    private static final int ERROR_UNKNOWN = -6;

    private final QQToken qqToken = new QQToken();

    /** The SDK's entry point: one instance per QQ app id. */
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public QQToken getQQToken() {
        return qqToken;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        qqToken.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        qqToken.setOpenId(openId);
    }

    /**
     * Hands the result of a QQ screen to the listener.
     *
     * @return false when the request code is not one of the SDK's (the result is someone else's), else true
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN && requestCode != REQUEST_API) {
            return false;
        }
        if (listener == null) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.onCancel();
            return true;
        }
        if (data == null) {
            listener.onError(new UiError(ERROR_UNKNOWN, "onActivityResult intent data is null.", null));
            return true;
        }
        int errorCode = data.getIntExtra("key_error_code", 0);
        if (errorCode != 0) {
            listener.onError(new UiError(errorCode, data.getStringExtra("key_error_msg"),
                    data.getStringExtra("key_error_detail")));
            return true;
        }
        String response = data.getStringExtra("key_response");
        if (response == null) {
            listener.onComplete(new JSONObject());
            return true;
        }
        try {
            listener.onComplete(new JSONObject(response));
        } catch (JSONException e) {
            listener.onError(new UiError(ERROR_JSON, "服务器返回数据格式有误!", response));
        }
        return true;
    }
}
