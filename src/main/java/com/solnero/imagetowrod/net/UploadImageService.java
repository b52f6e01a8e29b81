package com.solnero.imagetowrod.net;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.solnero.imagetowrod.bean.UploadImageParams;
import com.solnero.imagetowrod.constants.HttpServerProperties;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 上传图片（api/v4/UploadFile，multipart），在主线程把服务器返回的JSON交给回调
 */
public class UploadImageService extends AsyncTask<Void, Void, String> {

    private static final String FILE_NOT_FOUND = "{\"code\":0,\"message\":\"图片不存在\"}";

    private final Handler.Callback callback;
    private final UploadImageParams params;
    private final int what;

    public UploadImageService(Handler.Callback callback, UploadImageParams params, int what) {
        this.callback = callback;
        this.params = params;
        this.what = what;
    }

    @Override
    protected String doInBackground(Void... voids) {
        if (TextUtils.isEmpty(params.getPath()) || !new File(params.getPath()).isFile()) {
            return FILE_NOT_FOUND;
        }
        File file = new File(params.getPath());
        RequestBody fileBody = RequestBody.create(MediaType.parse(mimeType(file.getName())), file);
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("chunk", UploadImageParamsService.value(params.getChunk()))
                .addFormDataPart("chunks", UploadImageParamsService.value(params.getChunks()))
                .addFormDataPart("fileindex", UploadImageParamsService.value(params.getFileindex()))
                .addFormDataPart("tasktag", UploadImageParamsService.value(params.getTasktag()))
                .addFormDataPart("tasktoken", UploadImageParamsService.value(params.getTasktoken()))
                .addFormDataPart("timestamp", UploadImageParamsService.value(params.getTimestamp()))
                .addFormDataPart("file", asciiName(file.getName()), fileBody)
                .build();
        Request request = new Request.Builder()
                .url(HttpServerProperties.COMMIT_IMAGE)
                .post(body)
                .build();
        String result = RetrofitUtils.execute(request);
        return TextUtils.isEmpty(result) ? UploadImageParamsService.NETWORK_ERROR : result;
    }

    @Override
    protected void onPostExecute(String result) {
        if (callback == null) {
            return;
        }
        Message message = Message.obtain();
        message.what = what;
        message.obj = result != null ? result : UploadImageParamsService.NETWORK_ERROR;
        callback.handleMessage(message);
    }

    private static String mimeType(String fileName) {
        String name = fileName.toLowerCase();
        if (name.endsWith(".png")) {
            return "image/png";
        } else if (name.endsWith(".webp")) {
            return "image/webp";
        } else if (name.endsWith(".bmp")) {
            return "image/bmp";
        } else if (name.endsWith(".gif")) {
            return "image/gif";
        }
        return "image/jpeg";
    }

    /**
     * multipart 头只允许ASCII字符，其它字符替换为下划线
     */
    private static String asciiName(String fileName) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < fileName.length(); i++) {
            char c = fileName.charAt(i);
            sb.append(c > 0x1f && c < 0x7f && c != '"' ? c : '_');
        }
        return sb.toString();
    }
}
