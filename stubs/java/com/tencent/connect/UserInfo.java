/**
 * Stand-in for the QQ open SDK's com.tencent.connect.UserInfo (not served here). The real one asks QQ's OpenAPI
 * server (graph.qq.com) for the user's profile; that server can't be reached here, so getUserInfo checks the token as
 * the SDK does and then reports, on the main thread, that the server is unreachable (never a made-up profile).
 */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {

    private static final int ERROR_IO = -2;
    private static final int ERROR_TOKEN = 100030;

    private final Context context;
    private final QQToken token;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public UserInfo(Context context, QQToken token) {
        this.context = context;
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        if (listener == null) {
            return;
        }
        final UiError error;
        if (context == null || token == null || !token.isSessionValid()) {
            error = new UiError(ERROR_TOKEN, "token is invalid", "请先完成QQ登录");
        } else {
            error = new UiError(ERROR_IO, "无法连接QQ开放平台", "graph.qq.com is not reachable from this stand-in");
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(error);
            }
        });
    }
}
