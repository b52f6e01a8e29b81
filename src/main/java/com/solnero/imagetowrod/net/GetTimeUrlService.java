package com.solnero.imagetowrod.net;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.solnero.imagetowrod.constants.HttpServerProperties;

import okhttp3.Request;

/**
 * 获取服务器时间（{"msg":"Unix秒"}），成功后在主线程把原始JSON交给回调；失败时不回调
 */
public class GetTimeUrlService extends AsyncTask<Void, Void, String> {

    private final Handler.Callback callback;
    private final int what;

    public GetTimeUrlService(Handler.Callback callback, int what) {
        this.callback = callback;
        this.what = what;
    }

    @Override
    protected String doInBackground(Void... voids) {
        Request request = new Request.Builder()
                .url(HttpServerProperties.SERVICETIME)
                .get()
                .build();
        return RetrofitUtils.execute(request);
    }

    @Override
    protected void onPostExecute(String result) {
        if (TextUtils.isEmpty(result) || callback == null) {
            return;
        }
        Message message = Message.obtain();
        message.what = what;
        message.obj = result;
        callback.handleMessage(message);
    }
}
