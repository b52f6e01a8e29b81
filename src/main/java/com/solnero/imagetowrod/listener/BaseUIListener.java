package com.solnero.imagetowrod.listener;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * QQ 接口回调（ctx 为调用界面，scope 为接口名，用于日志），把结果转成 Handler 消息：
 * what=0 成功（obj 为 JSONObject），what=1 失败（obj 为 UiError），what=2 取消。
 */
public class BaseUIListener implements IUiListener {

    private static final String TAG = "BaseUIListener";

    private static final int ON_COMPLETE = 0;
    private static final int ON_ERROR = 1;
    private static final int ON_CANCEL = 2;

    private String mScope;
    private Handler mHandler;

    public BaseUIListener(Context ctx, String scope, Handler handler) {
        this.mScope = scope;
        this.mHandler = handler;
    }

    @Override
    public void onComplete(Object response) {
        JSONObject json = null;
        if (response instanceof JSONObject) {
            json = (JSONObject) response;
        } else if (response != null) {
            try {
                json = new JSONObject(response.toString());
            } catch (JSONException e) {
                Log.d(TAG, mScope + " onComplete: " + response);
            }
        }
        if (json == null) {
            json = new JSONObject();
        }
        send(ON_COMPLETE, json);
    }

    @Override
    public void onError(UiError e) {
        if (e != null) {
            Log.d(TAG, mScope + " onError: " + e.errorMessage);
        }
        send(ON_ERROR, e);
    }

    @Override
    public void onCancel() {
        Log.d(TAG, mScope + " onCancel");
        send(ON_CANCEL, null);
    }

    private void send(int what, Object obj) {
        if (mHandler == null) {
            return;
        }
        Message msg = mHandler.obtainMessage();
        msg.what = what;
        msg.obj = obj;
        mHandler.sendMessage(msg);
    }
}
