/*
 * Captures a photo with the system camera, shows it, and on confirm sends it through a server
 * text-recognition chain whose output goes to the scan result screen. The chain runs as follows: a
 * membership or trial check, then network and file checks, then compression of files over 2 MB.
 * After that come a parameter-check request, a single-chunk upload, and repeated progress polls
 * until text or a final status arrives. Each background step gets this activity as its callback
 * with a flag, and handleMessage dispatches on those flags to start the next step. The steps share
 * ocrImagePath, the task fields set by the parameter check, the last server message and a single
 * progress-dialog field.
 */
package com.solnero.imagetowrod.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.solnero.imagetowrod.BaseApplication;
import com.solnero.imagetowrod.R;
import com.solnero.imagetowrod.bean.ImageDoListenerBean;
import com.solnero.imagetowrod.bean.ImageParams;
import com.solnero.imagetowrod.bean.UploadImageParams;
import com.solnero.imagetowrod.constants.Constants;
import com.solnero.imagetowrod.constants.PROFILE;
import com.solnero.imagetowrod.net.DelayTimerService;
import com.solnero.imagetowrod.net.NetWorks;
import com.solnero.imagetowrod.net.ThreadPoolWrapper;
import com.solnero.imagetowrod.ui.BaseActivity;
import com.solnero.imagetowrod.ui.view.CustomTitleBar;
import com.solnero.imagetowrod.ui.view.IDialog;
import com.solnero.imagetowrod.util.FileUtils;
import com.solnero.imagetowrod.util.JsonUtils;
import com.solnero.imagetowrod.util.NetUtils;
import com.solnero.imagetowrod.util.ParamsFactory;
import com.solnero.imagetowrod.util.PhotoBitmapUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONObject;

// 扫描-拍照页面
public class ScanCamreaActivity extends BaseActivity implements View.OnClickListener, Handler.Callback {
	/**
	 * Request code for the capture intent, matched again in onActivityResult.
	 */
	public static final int TAKE_PHOTO = 10;// 拍照
	private ImageView imgCamrea;
	/**
	 * Replaced on every openCamera call with a new timestamp-named .jpg in the disk cache
	 * directory.
	 */
	private File cameraFile;// 相机拍照
	private Uri imageUri;
	/**
	 * Either the camera file, a rotated copy of it, or later a compressed copy; the same path is
	 * uploaded and passed to the result screen.
	 */
	private String ocrImagePath;// 待识别的图片
	/**
	 * Cleared and refilled with exactly one entry each before the result screen is opened.
	 */
	ArrayList<String> results = new ArrayList<>();
	ArrayList<String> imgPaths = new ArrayList<>();
	/**
	 * One field reused by every step; dissProDialog only reaches the dialog currently stored here.
	 */
	private ProgressDialog dialog;// 进度对话框
	/**
	 * tasktag, tasktoken and timestamp come from the parameter check and are reused by upload and
	 * polling; message holds the latest server message for toasts.
	 */
	private String tasktag, tasktoken, timestamp, message;
	@Override
	protected void initData() {
	}

	@Override
	protected void initView() {
		// The camera is launched as soon as the page is built, so the first photo is requested
		// without a tap.
		openCamera();
		CustomTitleBar titlebarCamrea = findViewById(R.id.titleBar_camrea);
		titlebarCamrea.setTitle("选择图片");
		titlebarCamrea.setNegativeListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		imgCamrea = findViewById(R.id.img_camrea);
		Button btCamrea = findViewById(R.id.btn_sure_camrea);
		btCamrea.setOnClickListener(this);
		TextView txtRemakeCamrea = findViewById(R.id.txt_remake_camrea);
		txtRemakeCamrea.setOnClickListener(this);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_scancamrea);
	}

	@Override
	protected String getPageName() {
		return "选择图片";
	}

	public static void startScanCamreaActivity(Context context) {
		Intent intent = new Intent(context, ScanCamreaActivity.class);
		context.startActivity(intent);
	}

	/**
	 * 调用系统相机
	 */
	private void openCamera() {
		cameraFile = FileUtils.getCacheFile(new File(FileUtils.getDiskCacheDir(BaseApplication.getInstance())), String.valueOf(System.currentTimeMillis()).concat(".jpg"));
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Before Android 7.0 a file Uri is passed directly; from 7.0 on, file Uris cannot be
		// handed to other apps, so a FileProvider content Uri with a read grant is used and its
		// authority must match a declared provider.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			imageUri = Uri.fromFile(cameraFile);
		} else {
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			imageUri = FileProvider.getUriForFile(this, "com.solnero.imagetowrod.fileprovider", cameraFile);
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(intent, TAKE_PHOTO);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked, so a capture that wrote nothing is caught by the size check
		// below instead.
		if (requestCode == TAKE_PHOTO) {
            // Keeps the image view from drawing until a non-empty file is confirmed.
            imgCamrea.setWillNotDraw(true);
            if (cameraFile == null) {
				return;
			}
			// 查看是否旋转了图片需要纠正
			int degree = PhotoBitmapUtils.readPictureDegree(cameraFile.getPath());
			// A degree of zero means no EXIF rotation, so the file is used as is; otherwise the
			// corrected copy's path replaces it.
			if (degree == 0) {
				ocrImagePath = cameraFile.getPath();
			} else {
				ocrImagePath = PhotoBitmapUtils.amendRotatePhoto(cameraFile.getPath(), this);
			}
            if(FileUtils.getFileSize(ocrImagePath)>0){
                imgCamrea.setWillNotDraw(false);
                Glide.with(this).load(new File(ocrImagePath)).into(imgCamrea);
            }else{
                Toast.makeText(this, "拍照失败，请重试", Toast.LENGTH_SHORT).show();
            }
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_sure_camrea:// 确定
                // Members scan directly; non-members who have not used the trial get a dialog
                // whose confirm starts the scan, and the rest only see the limit dialog.
                boolean isShowAuth = PROFILE.isAuth();
                if(isShowAuth){
                    startScan();
                }else{
                    if(!PROFILE.isTCamreaTrial()){
                        showTrialTip();
                    }else{
                        showNoTrialTip();
                    }
                }

				break;
			case R.id.txt_remake_camrea:// 重新拍摄
				openCamera();
				break;
		}

	}

	private void startScan() {
		// Checks run in order: network, then a photo path, then a non-empty file; the progress
		// dialog appears only when all pass.
		if (!NetUtils.isNetworkAvailable(this)) {
			showToast("网络错误，请检查网络！");
		} else {
			if (TextUtils.isEmpty(ocrImagePath)) {
				showToast("请先拍照");
			} else {
				if(FileUtils.getFileSize(ocrImagePath)>0){
					dialog = ProgressDialog.show(this, "提示", "数据正在校验，请稍后...");
					// 检查图片参数
					uploadImageCheckParams();
				}else{
					showToast("请先拍照");
				}
			}
		}
	}

	/**
	 * 请求图片参数检查
	 */
	private void uploadImageCheckParams() {
		// 上传参数检查
		// 检测图片大小
		long size = FileUtils.getFileSize(ocrImagePath);
		// The threshold is 2 * 1024 * 1024 = 2,097,152 bytes; a 3 MB photo is compressed into a
		// new cache file and, on success, ocrImagePath switches to that copy.
		if (size > (2 * 1024 * 1024)) {// 大于2M压缩
			// 压缩图片
			File cacheFile = FileUtils.getCacheFile(new File(FileUtils.getDiskCacheDir(this)), String.valueOf(System.currentTimeMillis()).concat(".jpg"));
			String imagePath = cacheFile.getPath();
			boolean compressBitmap = ParamsFactory.compressBitmap(ocrImagePath, 1024, imagePath);
			if (compressBitmap) {
				ocrImagePath = imagePath;
				// 完成压缩,进行检查参数操作
				ImageParams imageParams = ParamsFactory.getImageParams(this, ocrImagePath);
				ThreadPoolWrapper.getInstance().executeImageParamsAction(this, imageParams, Constants.FLAG_UPLOAD_IMAGE_PARAMS);
			} else {
				showToast("图片压缩失败");
				// No request is sent on this path, so the dialog opened by startScan must be
				// closed here.
				dissProDialog();
			}
		} else {
			// 进行检查参数操作
			ImageParams imageParams = ParamsFactory.getImageParams(this, ocrImagePath);
			ThreadPoolWrapper.getInstance().executeImageParamsAction(this, imageParams, Constants.FLAG_UPLOAD_IMAGE_PARAMS);
		}
	}

	/**
	 * 上传图片
	 */
	private void uploadImageAction() {
		// 显示 进度条 “图片正在上传”
		dialog = ProgressDialog.show(this, "提示", "图片正在上传...");
		// The whole image is sent as one chunk (chunk 0 of 1, file index 0), keyed by values from
		// the parameter check, so this must run only after that check returned code 10000.
		UploadImageParams params = new UploadImageParams();
		params.setChunk("0");
		params.setChunks("1");
		params.setFileindex("0");
		params.setPath(ocrImagePath);
		params.setTasktag(tasktag);
		params.setTasktoken(tasktoken);
		params.setTimestamp(timestamp);
		ThreadPoolWrapper.getInstance().executeImageAction(this, params, Constants.FLAG_UPLOAD_IMAGE);
	}

	/**
	 * 检查图片处理进度
	 */
	private void checkImageProgress() {
		ImageDoListenerBean bean = new ImageDoListenerBean();
		// Only tasktag identifies the task here; login key and phone number are sent empty.
		bean.setLimituse("1");// 取值1
		bean.setLoginkey("");
		bean.setPhonenumber("");
		bean.setTasktag(tasktag);
		NetWorks.imageProgressPost(bean, new Observer<ResponseBody>() {
			@Override
			public void onSubscribe(Disposable d) {
			}

			@Override
			public void onNext(ResponseBody responseBody) {
				// 返回结果
				try {
					// Reads the whole body line by line, adding a newline after each, before
					// parsing; the reader is closed only on success and the body only on failure.
					StringBuffer strBuf =new StringBuffer ();
					BufferedReader reader = new BufferedReader(new InputStreamReader(responseBody.byteStream()));
					String line = null;
					while ((line = reader.readLine()) != null) {
						strBuf.append(line).append("\n");
					}
					String res = strBuf.toString();
					// May schedule another poll, so this callback can repeat for one task.
					delWithCheckAction(res);
					reader.close();
				} catch (Exception e) {
					dissProDialog();
					responseBody.close();
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable e) {
				dissProDialog();
				e.printStackTrace();
			}

			@Override
			public void onComplete() {
			}
		});
	}

	/**
	 * 处理检查接口
	 */
	private void delWithCheckAction(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			String msg = JsonUtils.getJsonValue(jsonObject, "message");
			// These three messages share one outcome: non-empty text opens the result screen,
			// while empty text closes the dialog and shows a toast.
			if ("处理成功".equals(msg)) {
				// 跳转到扫描结果界面
				String txtconent = JsonUtils.getJsonValue(jsonObject, "txtconent");
				if (!TextUtils.isEmpty(txtconent)) {
					onTextRecognized(txtconent);
				} else {
					dissProDialog();
					Toast.makeText(this, "无翻译结果", Toast.LENGTH_SHORT).show();
				}
			} else if ("部分成功".equals(msg)) {
				// 跳转到扫描结果界面
				String txtconent = JsonUtils.getJsonValue(jsonObject, "txtconent");
				if (!TextUtils.isEmpty(txtconent)) {
					onTextRecognized(txtconent);
				} else {
					dissProDialog();
					Toast.makeText(this, "无翻译结果", Toast.LENGTH_SHORT).show();
				}
			} else if ("部分失败".equals(msg)) {
				// 跳转到扫描结果界面
				String txtconent = JsonUtils.getJsonValue(jsonObject, "txtconent");
				if (!TextUtils.isEmpty(txtconent)) {
					onTextRecognized(txtconent);
				} else {
					dissProDialog();
					Toast.makeText(this, "无翻译结果", Toast.LENGTH_SHORT).show();
				}
			} else if ("正在处理".equals(msg)) {
				// 重新计时继续查询
				reGetTime();
			} else if ("未处理".equals(msg)) {// 延时一会继续查询；
				reGetTime();
			} else if ("处理失败".equals(msg)) {
				dissProDialog();
				// 提示显示失败
				Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			} else {
				dissProDialog();
				Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			// A body that is not valid JSON ends the flow silently, with only the dialog closed.
			dissProDialog();
			e.printStackTrace();
		}
	}

	/**
	 * 跳转到扫描结果界面
	 */
	private void onTextRecognized(String text) {
		// Closes the processing dialog opened after the upload before leaving this page.
		dissProDialog();
		// 获取带TXT 跳转到阅读排版界面
		results.clear();
		imgPaths.clear();
		results.add(text);
		imgPaths.add(ocrImagePath);
		ScanerResultActivity.startScanerResulteActivity(this,17,results,imgPaths);
	}

	/**
	 * 重新计时发送检查
	 */
	private void reGetTime() {
		// DelayTimerService is given FLAG_WATTING_REQUEST, the flag handleMessage answers with
		// another checkImageProgress call.
		ThreadPoolWrapper.getInstance().executeThread(new DelayTimerService(this, Constants.FLAG_WATTING_REQUEST));
	}

	private void dissProDialog() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * 解析图片参数检查 result
	 */
	private int parseImageParamsResult(String imageParamsResult) {
		// Stays 0 if parsing fails, which never equals the success code 10000, and message is set
		// to the server-error text for the caller's toast.
		int code = 0;
		try {
			JSONObject json = new JSONObject(imageParamsResult);
			tasktag = JsonUtils.getJsonValue(json, "tasktag");
			tasktoken = JsonUtils.getJsonValue(json, "tasktoken");
			timestamp = JsonUtils.getJsonValue(json, "timestamp");
			message = JsonUtils.getJsonValue(json, "message");
			code = JsonUtils.getJsonIntValue(json, "code");
		} catch (Exception e) {
			message = "服务器数据错误";
			e.printStackTrace();
		}
		return code;
	}

	/**
	 * 解析上传接口result
	 */
	private int parseUploadResult(String uploadResult) {
		// Same contract as parseImageParamsResult: 0 plus an error message when the body cannot be
		// parsed.
		int code = 0;// 状态码
		try {
			JSONObject json = new JSONObject(uploadResult);
			code = JsonUtils.getJsonIntValue(json, "code");
			message = JsonUtils.getJsonValue(json, "message");
		} catch (Exception e) {
			message = "服务器数据错误";
			e.printStackTrace();
		}
		return code;
	}

	@Override
	public boolean handleMessage(Message msg) {
        // Each case closes the previous step's dialog before showing the next one, so one dialog
        // field is enough for the whole chain.
        switch (msg.what) {
            case Constants.FLAG_UPLOAD_IMAGE_PARAMS:
                //图片参数检查
                dissProDialog();
                // 判断是否成功，code=10000 为成功
                String imageParamsResult = (String) msg.obj;
                int code = parseImageParamsResult(imageParamsResult);
                // 10000 is the success code; any other value shows the message set during parsing
                // and stops the chain.
                if (code == 10000) {
                    uploadImageAction();
                } else {
                    showToast(message);
                }
                break;
            case Constants.FLAG_UPLOAD_IMAGE:
                dissProDialog();
                //上传图片
                String uploadResult = (String) msg.obj;
                int resultCode = parseUploadResult(uploadResult);
                if (resultCode == 10000) {
                    // The processing dialog stays open across all polling rounds until
                    // delWithCheckAction reaches a final state.
                    dialog = ProgressDialog.show(this, "提示", "识别处理中...");
                    checkImageProgress();
                } else {
                    showToast(message);
                }
                break;
            case Constants.FLAG_WATTING_REQUEST:
                // 延时结束，继续查询
                checkImageProgress();
                break;
        }
        // Returning false lets the Handler also run its own handleMessage after this callback.
        return false;
	}

    // 普通用户试用提示
    private void showTrialTip() {
        IDialog.showWaringDialog(this, "该服务为会员专享服务。非会员一天可试用1次", "确定", "开通VIP", new IDialog.onPositiveListener() {
            @Override
            public void onPositive(AlertDialog idialog) {
                // Starts the scan before closing the dialog, so startScan's network and file
                // checks still apply to the trial.
                startScan();
                idialog.dismiss();
            }
        }, new IDialog.onNegativeListener() {
            @Override
            public void onNegative(AlertDialog dialog) {
                Intent intent = new Intent(ScanCamreaActivity.this, VIPActivity.class);
                startActivity(intent);
            }
        });
    }

    // 普通用户试用次数达到上限
    private void showNoTrialTip() {
        IDialog.showWaringDialog(this, "试用已达上限，请开通会员", "确定", "开通VIP", new IDialog.onPositiveListener() {
            @Override
            public void onPositive(AlertDialog dialog) {
                dialog.dismiss();
            }
        }, new IDialog.onNegativeListener() {
            @Override
            public void onNegative(AlertDialog dialog) {
                // Opens the membership page without dismissing this dialog.
                Intent intent = new Intent(ScanCamreaActivity.this, VIPActivity.class);
                startActivity(intent);
            }
        });
    }
}
