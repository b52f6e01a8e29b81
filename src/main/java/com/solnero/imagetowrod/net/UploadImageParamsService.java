package com.solnero.imagetowrod.net;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.solnero.imagetowrod.bean.ImageParams;
import com.solnero.imagetowrod.constants.HttpServerProperties;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * 图片识别参数检查（api/v4/UploadPar），在主线程把服务器返回的JSON交给回调
 */
public class UploadImageParamsService extends AsyncTask<Void, Void, String> {

    static final String NETWORK_ERROR = "{\"code\":0,\"message\":\"网络错误\"}";

    private final Handler.Callback callback;
    private final ImageParams imageParams;
    private final int what;

    public UploadImageParamsService(Handler.Callback callback, ImageParams imageParams, int what) {
        this.callback = callback;
        this.imageParams = imageParams;
        this.what = what;
    }

    @Override
    protected String doInBackground(Void... voids) {
        FormBody body = new FormBody.Builder()
                .add("machineid", value(imageParams.getMachineid()))
                .add("account", value(imageParams.getAccount()))
                .add("usertoken", value(imageParams.getUsertoken()))
                .add("limitsize", value(imageParams.getLimitsize()))
                .add("softname", value(imageParams.getSoftname()))
                .add("timestamp", value(imageParams.getTimestamp()))
                .add("softversion", value(imageParams.getSoftversion()))
                .add("datasign", value(imageParams.getDatasign()))
                .add("filename", value(imageParams.getFilename()))
                .add("filecount", value(imageParams.getFilecount()))
                .add("outputfileextension", value(imageParams.getOutputfileextension()))
                .add("filesrotate", value(imageParams.getFilesrotate()))
                .add("isshare", value(imageParams.getIsshare()))
                .add("point", value(imageParams.getPoint()))
                .add("ifcut", value(imageParams.getIfuct()))
                .add("tasktype", value(imageParams.getTasktype()))
                .build();
        Request request = new Request.Builder()
                .url(HttpServerProperties.COMMIT_IMAGE_PARAMS)
                .post(body)
                .build();
        String result = RetrofitUtils.execute(request);
        return TextUtils.isEmpty(result) ? NETWORK_ERROR : result;
    }

    @Override
    protected void onPostExecute(String result) {
        if (callback == null) {
            return;
        }
        Message message = Message.obtain();
        message.what = what;
        message.obj = result != null ? result : NETWORK_ERROR;
        callback.handleMessage(message);
    }

    static String value(String s) {
        return s == null ? "" : s;
    }
}
