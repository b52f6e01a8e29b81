/*
 * Sends the selected images one at a time through a server recognition pipeline and opens the
 * result screen once every image has text. Per image the chain is: uploadImageCheckParams submits
 * parameters, handleMessage takes that result and calls uploadImageAction, the upload result
 * starts checkImageProgress, and delWithCheckAction either polls again through reGetTime or passes
 * the text to onTextRecognized, which starts the next image. The tag, token and timestamp from the
 * parameter check are held in fields for the upload and the progress query, and upLoadCount
 * indexes the adapter's image list throughout.
 */
package com.solnero.imagetowrod.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.solnero.imagetowrod.R;
import com.solnero.imagetowrod.adapter.DisImageAdapter;
import com.solnero.imagetowrod.bean.ImageDoListenerBean;
import com.solnero.imagetowrod.bean.ImageParams;
import com.solnero.imagetowrod.bean.UploadImageParams;
import com.solnero.imagetowrod.constants.Constants;
import com.solnero.imagetowrod.net.DelayTimerService;
import com.solnero.imagetowrod.net.NetWorks;
import com.solnero.imagetowrod.net.ThreadPoolWrapper;
import com.solnero.imagetowrod.ui.BaseActivity;
import com.solnero.imagetowrod.ui.view.CustomTitleBar;
import com.solnero.imagetowrod.util.FileUtils;
import com.solnero.imagetowrod.util.JsonUtils;
import com.solnero.imagetowrod.util.ParamsFactory;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * 批量处理
 */
public class DisposeimageActivity extends BaseActivity implements View.OnClickListener, Handler.Callback {
    private RecyclerView imageRv;
    private DisImageAdapter mAdapter;
    private ProgressDialog dialog;
    /**
     * Index into mAdapter.getImages() of the image now being processed, which is also how many
     * images have finished; reset to 0 on each start and after the last image.
     */
    private int upLoadCount = 0;
    /**
     * Recognized text per image, kept in step with imgPaths so that entry i of each list belongs
     * to the same image; both lists go to the result screen.
     */
    ArrayList<String> results = new ArrayList<>();
    ArrayList<String> imgPaths = new ArrayList<>();

    /**
     * Filled by parseImageParamsResult and read by uploadImageAction and checkImageProgress, so an
     * upload must follow a successful check of the same image; message holds the last server
     * message, or a parse-error text, for toasts.
     */
    private String tasktag, tasktoken, timestamp, message;
    // 校验过的图片（超过2MB时为压缩后的副本），上传的就是它
    private String uploadPath;

    @Override
    protected void initData() {
        // Relies on initView having already created mAdapter; the list comes from the
        // select_result extra set by startDisposeimageActivity.
        ArrayList<String> images = getIntent().getStringArrayListExtra("select_result");
        mAdapter.refresh(images);
    }

    @Override
    protected void initView() {
        CustomTitleBar titleBar = findViewById(R.id.titleBar_dispose);
        titleBar.setTitle("批量处理");
        titleBar.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        imageRv = findViewById(R.id.rv_image_dispose);
        imageRv.setLayoutManager(new GridLayoutManager(this, 3));
        mAdapter = new DisImageAdapter(this);
        imageRv.setAdapter(mAdapter);

        Button btDispose = findViewById(R.id.btn_sure_dispose);
        btDispose.setOnClickListener(this);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_disposeimage);
    }

    @Override
    protected String getPageName() {
        return "批量处理";
    }

    public static void startDisposeimageActivity(Context context, ArrayList<String> images) {
        Intent intent = new Intent(context, DisposeimageActivity.class);
        intent.putStringArrayListExtra("select_result", images);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sure_dispose:
                // With nothing to process the screen closes instead of starting the chain.
                if (mAdapter.getItemCount() < 1) {
                    showToast("没有选择识别图片，请重新选择");
                    finish();
                    return;
                }
                dialog = ProgressDialog.show(this, "提示", "数据正在校验，请稍后...");
                // Clearing both lists and the index lets the button start a fresh run, always from
                // the first image.
                results.clear();
                imgPaths.clear();
                upLoadCount = 0;
                uploadImageCheckParams(mAdapter.getImages().get(upLoadCount));
                break;
        }
    }

    /**
     * 校验参数，超过2MB的图片先压缩
     */
    private void uploadImageCheckParams(String path) {
        // 2097152 bytes is 2 MB (2 × 1024 × 1024): a 3 MB file is compressed into the cache, a 1.5
        // MB file is sent as it is.
        if (FileUtils.getFileSize(path) > 2097152L) {
            File cacheDir = new File(FileUtils.getDiskCacheDir(this));
            // The copy is named from the current time in milliseconds plus .jpg.
            File cacheFile = FileUtils.getCacheFile(cacheDir, String.valueOf(System.currentTimeMillis()).concat(".jpg"));
            String compressedPath = cacheFile.getPath();

            if (ParamsFactory.compressBitmap(path, 1024, compressedPath)) {
                // uploadPath must be set before the check, because uploadImageAction later sends
                // whatever file it points to.
                uploadPath = compressedPath;
                ImageParams imageParams = ParamsFactory.getImageParams(this, compressedPath);
                // The result is handled in handleMessage under FLAG_UPLOAD_IMAGE_PARAMS.
                ThreadPoolWrapper.getInstance().executeImageParamsAction(this, imageParams, Constants.FLAG_UPLOAD_IMAGE_PARAMS);
            } else {
                showToast("图片压缩失败");
                // On failure the chain stops here: the dialog closes and no later image is tried.
                dissProDialog();
            }
        } else {
            uploadPath = path;
            ImageParams imageParams = ParamsFactory.getImageParams(this, path);
            ThreadPoolWrapper.getInstance().executeImageParamsAction(this, imageParams, Constants.FLAG_UPLOAD_IMAGE_PARAMS);
        }
    }

    /**
     * 上传图片
     */
    private void uploadImageAction() {
        dialog = ProgressDialog.show(this, "提示", "图片正在上传...");
        UploadImageParams params = new UploadImageParams();
        // The whole file goes as a single chunk: chunk 0 of 1, file index 0.
        params.setChunk("0");
        params.setChunks("1");
        params.setFileindex("0");
        params.setPath(uploadPath);
        params.setTasktag(tasktag);
        params.setTasktoken(tasktoken);
        params.setTimestamp(timestamp);
        // The result is handled in handleMessage under FLAG_UPLOAD_IMAGE.
        ThreadPoolWrapper.getInstance().executeImageAction(this, params, Constants.FLAG_UPLOAD_IMAGE);
    }

    /**
     * 查询图片识别进度
     */
    private void checkImageProgress() {
        ImageDoListenerBean bean = new ImageDoListenerBean();
        bean.setLimituse("1");
        bean.setLoginkey("");
        bean.setPhonenumber("");
        bean.setTasktag(tasktag);
        // Queries the recognition state of the task named by tasktag; the response body is handed
        // to delWithCheckAction.
        NetWorks.imageProgressPost(bean, new Observer<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ResponseBody response) {
                try {
                    StringBuffer strBuf = new StringBuffer();
                    BufferedReader reader = null;
                    reader = new BufferedReader(new InputStreamReader(response.byteStream()));
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        // Each line is re-terminated with a newline before the whole body is
                        // parsed as JSON in delWithCheckAction.
                        strBuf.append(line + "\n");
                    }
                    String res = strBuf.toString();
                    delWithCheckAction(res);
                    reader.close();
                } catch (Exception e) {
                    // A read failure ends the run: the dialog closes and no further query is
                    // scheduled.
                    dissProDialog();
                    response.close();
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                // A network error also ends the run without a retry.
                dissProDialog();
                e.printStackTrace();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * 处理查询结果
     */
    private void delWithCheckAction(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            // This local message shadows the field, so statuses read here do not change what later
            // failure toasts show.
            String message = JsonUtils.getJsonValue(jsonObject, "message");
            // 处理成功, 部分成功 and 部分失败 are handled alike: non-empty txtconent becomes the image's
            // result, while empty text ends the run with a toast.
            if ("处理成功".equals(message)) {
                String txtconent = JsonUtils.getJsonValue(jsonObject, "txtconent");
                if (!TextUtils.isEmpty(txtconent)) {
                    onTextRecognized(txtconent);
                } else {
                    dissProDialog();
                    Toast.makeText(this, "无翻译结果", Toast.LENGTH_SHORT).show();
                }
            } else if ("部分成功".equals(message)) {
                String txtconent = JsonUtils.getJsonValue(jsonObject, "txtconent");
                if (!TextUtils.isEmpty(txtconent)) {
                    onTextRecognized(txtconent);
                } else {
                    dissProDialog();
                    Toast.makeText(this, "无翻译结果", Toast.LENGTH_SHORT).show();
                }
            } else if ("部分失败".equals(message)) {
                String txtconent = JsonUtils.getJsonValue(jsonObject, "txtconent");
                if (!TextUtils.isEmpty(txtconent)) {
                    onTextRecognized(txtconent);
                } else {
                    dissProDialog();
                    Toast.makeText(this, "无翻译结果", Toast.LENGTH_SHORT).show();
                }
            } else if ("正在处理".equals(message)) {
                // 正在处理 and 未处理 both mean the task is not done, so another query is scheduled after
                // a delay and the dialog stays open.
                reGetTime();
            } else if ("未处理".equals(message)) {
                reGetTime();
            } else if ("处理失败".equals(message)) {
                dissProDialog();
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            } else {
                dissProDialog();
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            dissProDialog();
            e.printStackTrace();
        }
    }

    /**
     * 获取结果跳转
     */
    private void onTextRecognized(String text) {
        // The text is stored with the original adapter path, not the compressed uploadPath.
        results.add(text);
        imgPaths.add(mAdapter.getImages().get(upLoadCount));
        upLoadCount++;
        // Example with 3 images: after the first, upLoadCount becomes 1 and image 1 is checked;
        // after the third it becomes 3, equal to the item count, so the result screen opens with
        // all three texts.
        if (upLoadCount < mAdapter.getItemCount()) {
            uploadImageCheckParams(mAdapter.getImages().get(upLoadCount));
        } else {
            dissProDialog();
            ScanerResultActivity.startScanerResulteActivity(this, 0, results, imgPaths);
            finish();
            upLoadCount = 0;
        }
    }

    /**
     * 延时后重新查询状态
     */
    private void reGetTime() {
        // DelayTimerService gets this activity and FLAG_WATTING_REQUEST; handleMessage answers
        // that flag with checkImageProgress, which closes the polling loop.
        ThreadPoolWrapper.getInstance().executeThread(new DelayTimerService(this, Constants.FLAG_WATTING_REQUEST));
    }

    /**
     * CloseDialog
     */
    private void dissProDialog() {
        // dialog holds only the most recently shown ProgressDialog, so this dismisses that one;
        // the null check allows a call before any dialog exists.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * 解析校验结果
     */
    private int parseImageParamsResult(String msg) {
        // Returns 0 when the text is not valid JSON, which handleMessage treats as failure; only
        // code 10000 lets the upload go ahead.
        int code = 0;
        try {
            JSONObject jsonObject = new JSONObject(msg);
            tasktag = JsonUtils.getJsonValue(jsonObject, "tasktag");
            tasktoken = JsonUtils.getJsonValue(jsonObject, "tasktoken");
            timestamp = JsonUtils.getJsonValue(jsonObject, "timestamp");
            message = JsonUtils.getJsonValue(jsonObject, "message");
            code = JsonUtils.getJsonIntValue(jsonObject, "code");
        } catch (Exception e) {
            // The fixed text replaces any server message so the failure toast still has something
            // to show.
            message = "服务器数据错误";
            e.printStackTrace();
        }
        return code;
    }


    /**
     * 上传结果解析
     */
    private int parseUploadResult(String msg) {
        // Same contract as parseImageParamsResult, but it reads only code and message and leaves
        // the task fields from the check untouched.
        int code = 0;
        try {
            JSONObject jsonObject = new JSONObject(msg);
            code = JsonUtils.getJsonIntValue(jsonObject, "code");
            message = JsonUtils.getJsonValue(jsonObject, "message");
        } catch (Exception e) {
            message = "服务器数据错误";
            e.printStackTrace();
        }
        return code;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case Constants.FLAG_UPLOAD_IMAGE_PARAMS:
                // Closes the 数据正在校验 dialog, or for later images the 识别处理中 one, before the upload
                // dialog is shown.
                dissProDialog();
                String imageParamsResult = (String) msg.obj;
                Log.d("Rain", imageParamsResult);
                // 10000 is the success code: tag, token and timestamp are now set for the upload;
                // any other code stops the chain with the server message.
                if (parseImageParamsResult(imageParamsResult) == 10000) {
                    uploadImageAction();
                } else {
                    showToast(message);
                }
                break;
            // Fired by DelayTimerService after its wait, this queries the progress again.
            case Constants.FLAG_WATTING_REQUEST:
                checkImageProgress();
                break;
            case Constants.FLAG_UPLOAD_IMAGE:
                dissProDialog();
                String uploadResult = (String) msg.obj;
                if (parseUploadResult(uploadResult) == 10000) {
                    // One dialog covers the whole recognition wait, which may span several polls.
                    dialog = ProgressDialog.show(this, "提示", "识别处理中...");
                    checkImageProgress();
                } else {
                    showToast(message);
                }
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well, per the
        // Handler.Callback contract.
        return false;
    }

}
