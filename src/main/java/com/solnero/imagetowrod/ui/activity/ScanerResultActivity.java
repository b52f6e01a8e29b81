/*
 * Shows OCR text for one or more scanned images and lets the user edit, copy, share, save,
 * proofread against the source images, or translate it. initView builds the combined text from the
 * launch intent and then wires the bottom tabs, the translation spinners and the proofreading
 * panel; the four scroll panels are swapped by visibility in onClick. Translation is a chain of
 * calls: translateAction requests a guid and token, uploadTextAction sends the text and receives a
 * keytag, and checkImageProgress polls with that keytag until delWithCheckAction sees a final
 * status. The fields guid, token, keytag and message carry state between these steps, so each step
 * must finish before the next starts.
 */
package com.solnero.imagetowrod.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.solnero.imagetowrod.R;
import com.solnero.imagetowrod.bean.FileItem;
import com.solnero.imagetowrod.bean.ImageDoListenerBean;
import com.solnero.imagetowrod.bean.UploadTextParamsBean;
import com.solnero.imagetowrod.constants.Constants;
import com.solnero.imagetowrod.constants.PROFILE;
import com.solnero.imagetowrod.db.DBManger;
import com.solnero.imagetowrod.net.DelayTimerService;
import com.solnero.imagetowrod.net.NetWorks;
import com.solnero.imagetowrod.net.ThreadPoolWrapper;
import com.solnero.imagetowrod.ui.BaseActivity;
import com.solnero.imagetowrod.ui.view.CustomTitleBar;
import com.solnero.imagetowrod.util.JsonUtils;
import com.solnero.imagetowrod.util.ParamsFactory;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class ScanerResultActivity extends BaseActivity implements View.OnClickListener, Handler.Callback {
	/**
	 * Static, so it is shared by all instances; startScanerResulteActivity writes it before
	 * launching, and initBottom and the againOCR tab read it afterwards, which means it holds the
	 * code of the most recent launch.
	 */
	private static int mRequestCode;

	private ArrayList<String> imgPaths;

	private ScrollView svResult;
	private EditText txtResult;

	private View svTranslation;
	private EditText txtTranslation;
	private EditText oldTranslate;

	private ScrollView svProofreading;// 校对
	private LinearLayout llProofreading;

	private CustomTitleBar titleBar;

	private Spinner txt_start_language;
	private Spinner txt_end_language;

	private ArrayAdapter<String> languageAdapter;
	private List<String> languageData;

	private ArrayAdapter<String> languageEndAdapter;
	private List<String> languageEndData;

	private View copyResult;
	private View translationResult;
	private View shareResult;
	private View againOCR;
	private View proofreadingResult;
	/**
	 * Holds the text built once in initView; the original-text box on the translation panel also
	 * shows it, while later edits live only in txtResult.
	 */
	private String scanResultStr = "";

	/**
	 * token and guid come from the first translation step and are sent in the second; keytag comes
	 * from the second step and is used as the polling task tag.
	 */
	private String token;
	private String guid;
	private String keytag;
	/**
	 * Shared by both response parsers and shown in toasts when a step fails; each parse overwrites
	 * it, or sets the fallback text if parsing throws.
	 */
	private String message;
	private String translateStart;
	private String translateEnd;
	/**
	 * Count spinner selection callbacks so the callback caused by setting the adapter does not
	 * start a translation.
	 */
	private int startFlag = 0;
	private int endFlag = 0;
	private boolean isFirst = false;

	private ProgressDialog dialog;

	@Override
	protected void initData() {

	}

	@Override
	protected void initView() {
		titleBar = findViewById(R.id.titleBar_result);
		titleBar.setTitle("查看结果");
		titleBar.setNegativeListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Both extras come from startScanerResulteActivity; the result list must hold at least one
		// entry, because even the single-result branch reads index 0.
		ArrayList<String> imgResults = getIntent().getStringArrayListExtra("scan_result");
		imgPaths = getIntent().getStringArrayListExtra("scan_result_path");

		svResult = findViewById(R.id.sv_result);
		txtResult = findViewById(R.id.txt_scanRsult);
		// With two results "A" and "B", the loop yields "第1张\t\nA\t\n" followed by "\t\n", a
		// dashed rule, "\t\n\t\n\t\n" and "第2张\t\nB\t\n", so each page is numbered and separated.
		if (imgResults.size() <= 1) {
			scanResultStr = imgResults.get(0);
		} else {
			for (int i = 0; i < imgResults.size(); i++) {
				if (i == 0)
					scanResultStr = "第" + (i + 1) + "张\t\n" + imgResults.get(i) + "\t\n";
				else
					scanResultStr = scanResultStr + "\t\n" + "--------------------------"
							+ "--------------------------" + "--------------------------\t\n" + "\t\n" + "\t\n"
							+ "第" + (i + 1) + "张\t\n" + imgResults.get(i) + "\t\n";
			}
		}

		txtResult.setText(scanResultStr);

		titleBar.setPositiveListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saves the current, possibly edited, text as a collection entry: the trimmed text
				// Base64-encoded as the file name and the image path list as JSON in the file
				// path.
				FileItem item = new FileItem();
				byte[] textBytes = txtResult.getText().toString().trim().getBytes();
				String base64Encode = Base64.encodeToString(textBytes, Base64.DEFAULT);
				item.setFileName(base64Encode);

				Gson gson = new Gson();
				item.setFilePath(gson.toJson(imgPaths));
				item.time = System.currentTimeMillis();
				boolean isCollection = DBManger.getInstance(ScanerResultActivity.this).isCollection(item);
				// If an entry already exists, it is removed by its JSON path and added again, so
				// the saved text and time are replaced rather than duplicated.
				if (!isCollection) {
					DBManger.getInstance(ScanerResultActivity.this).addCollection(item);
				} else {
					DBManger.getInstance(ScanerResultActivity.this).deleteCollection(item.getFilePath());
					DBManger.getInstance(ScanerResultActivity.this).addCollection(item);
				}
				startActivity(MainActivity.class, null, true);
			}
		});

		initBottom();

		initTranslationLayout();

		initProofreadingLayout();
	}

	private void initProofreadingLayout() {
		svProofreading = findViewById(R.id.sv_proofreading_result);
		llProofreading = findViewById(R.id.ll_proofreading_scanresult);
	}

	private void initTranslationLayout() {
		svTranslation = findViewById(R.id.sv_translate_result);
		txtTranslation = findViewById(R.id.txt_translate_scanRsult);

		txt_start_language = findViewById(R.id.txt_start_language);
		txt_end_language = findViewById(R.id.txt_end_language);

		oldTranslate = findViewById(R.id.txt_translateOld_scanRsult);
		// Must run after scanResultStr is built in initView, otherwise the original-text box would
		// be empty.
		oldTranslate.setText(scanResultStr);

		initSelectSpinner();

		// The first selection callback comes from setting the adapter, so only later ones trigger a translation
		txt_start_language.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				translateStart = txt_start_language.getSelectedItem().toString();
				startFlag++;
				if (startFlag > 1) {
					// The target is rejected both as the placeholder label and as the "自动检测" key,
					// because translateAction overwrites these fields with map keys after a
					// translation runs.
					if (translateEnd != null && !"选择语言".equals(translateEnd) && !"自动检测".equals(translateEnd)) {
						translateAction();
					} else {
						Toast.makeText(ScanerResultActivity.this, "请选目标语言", Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		txt_end_language.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Stores the display label; translateAction later turns it into the language key.
				translateEnd = txt_end_language.getSelectedItem().toString();
				endFlag++;
				if (endFlag > 1) {
					if (translateStart != null && !"选择语言".equals(translateStart) && !"自动检测".equals(translateStart)) {
						translateAction();
					} else {
						Toast.makeText(ScanerResultActivity.this, "请选择源语言", Toast.LENGTH_SHORT).show();
					}
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	private void initBottom() {
		copyResult = findViewById(R.id.copyResult);
		translationResult = findViewById(R.id.translationResult);
		shareResult = findViewById(R.id.shareResult);
		proofreadingResult = findViewById(R.id.proofreadingResult);
		againOCR = findViewById(R.id.againOCR);

		// History launches hide the re-scan tab, since that path only finishes the screen.
		if (mRequestCode == Constants.REMAKE_HISTORY) {
			againOCR.setVisibility(View.GONE);
		}

		copyResult.setOnClickListener(this);
		translationResult.setOnClickListener(this);
		shareResult.setOnClickListener(this);
		proofreadingResult.setOnClickListener(this);
		againOCR.setOnClickListener(this);
	}

	public static void startScanerResulteActivity(Activity activity, int requestCode, ArrayList<String> images,
												  ArrayList<String> imgPath) {
		Intent intent = new Intent(activity, ScanerResultActivity.class);
		intent.putStringArrayListExtra("scan_result", images);
		intent.putStringArrayListExtra("scan_result_path", imgPath);
		// The request code decides how the screen is launched: 17 uses startActivityForResult so
		// the caller receives setResult, while 18 and every other code use a plain start. For
		// unauthenticated users, 17 and the default branch each set a different PROFILE flag; 18
		// sets neither.
		if (requestCode == 17) {
			if (!PROFILE.isAuth()) {
				PROFILE.putCemrearial(true);
			}
			mRequestCode = requestCode;
			activity.startActivityForResult(intent, requestCode);
		} else if (requestCode == 18) {
			mRequestCode = requestCode;
			activity.startActivity(intent);
		} else {
			if (!PROFILE.isAuth()) {
				PROFILE.putrial(true);
			}
			mRequestCode = requestCode;
			activity.startActivity(intent);
		}
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_scanresult);
	}

	@Override
	protected String getPageName() {
		return "查看结果";
	}

	@Override
	public void onClick(View v) {
		// Each tab highlights its own button and resets the others, then switches which panel is
		// visible.
		switch (v.getId()) {
			case R.id.copyResult:
				copyResult.setBackgroundResource(R.color.bottom_shibei_select);
				translationResult.setBackgroundResource(R.color.bottom_shibei);
				shareResult.setBackgroundResource(R.color.bottom_shibei);
				proofreadingResult.setBackgroundResource(R.color.bottom_shibei);

				svResult.setVisibility(View.VISIBLE);
				svTranslation.setVisibility(View.GONE);
				svProofreading.setVisibility(View.GONE);
				titleBar.setTitle("查看结果");

				// The copy tab returns to the result panel, shows the title bar's right text, and
				// also copies the current edited text to the clipboard.
				titleBar.setRightTextShown(true);
				ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				cm.setText(txtResult.getText());
				Toast.makeText(this, "已复制到剪贴板", Toast.LENGTH_LONG).show();
				break;

			case R.id.translationResult:
				copyResult.setBackgroundResource(R.color.bottom_shibei);
				translationResult.setBackgroundResource(R.color.bottom_shibei_select);
				shareResult.setBackgroundResource(R.color.bottom_shibei);
				proofreadingResult.setBackgroundResource(R.color.bottom_shibei);

				svTranslation.setVisibility(View.VISIBLE);
				svResult.setVisibility(View.GONE);
				svProofreading.setVisibility(View.GONE);
				titleBar.setTitle("翻译");
				titleBar.setRightTextShown(false);
				break;

			case R.id.shareResult:
				copyResult.setBackgroundResource(R.color.bottom_shibei);
				translationResult.setBackgroundResource(R.color.bottom_shibei);
				shareResult.setBackgroundResource(R.color.bottom_shibei_select);
				proofreadingResult.setBackgroundResource(R.color.bottom_shibei);

				// Sharing only makes the result panel visible and leaves the other panels as they
				// are, then opens the share chooser.
				svResult.setVisibility(View.VISIBLE);
				share();
				break;

			case R.id.proofreadingResult:
				copyResult.setBackgroundResource(R.color.bottom_shibei);
				translationResult.setBackgroundResource(R.color.bottom_shibei);
				shareResult.setBackgroundResource(R.color.bottom_shibei);
				proofreadingResult.setBackgroundResource(R.color.bottom_shibei_select);
				// Proofreading keeps the edited text visible above the source images so the two
				// can be compared.
				svResult.setVisibility(View.VISIBLE);
				svTranslation.setVisibility(View.GONE);

				titleBar.setTitle("校对");
				setProofreadingResult();


				titleBar.setRightTextShown(true);
				break;

			case R.id.againOCR:
				svTranslation.setVisibility(View.GONE);
				titleBar.setRightTextShown(false);
				svProofreading.setVisibility(View.GONE);
				// For a camera re-scan launch, REMAKE_CAMREA is returned as the result code so the
				// caller's onActivityResult can react; any other launch simply closes.
				if (mRequestCode == Constants.REMAKE_CAMREA) {
					Intent intent = new Intent();
					setResult(Constants.REMAKE_CAMREA, intent);
					finish();
				} else {
					finish();
				}
				break;
		}
	}

	private void initSelectSpinner() {
		// Keys are language codes and values are spinner labels; the first entry pairs the "自动检测"
		// key with the "选择语言" placeholder. LinkedHashMap keeps insertion order, so the spinners
		// list the placeholder first and the rest in this order.
		languageMap.put("自动检测", "选择语言");
		languageMap.put("zh-CHS", "简体中文");
		languageMap.put("zh-CHT", "繁体中文");
		languageMap.put("en", "英文");
		languageMap.put("ja", "日语");
		languageMap.put("fr", "法语");
		languageMap.put("th", "泰语");
		languageMap.put("ru", "俄语");
		languageMap.put("de", "德语");
		languageMap.put("vi", "越南语");
		languageMap.put("sv", "瑞典语");
		languageMap.put("ko", "朝鲜语");
		languageMap.put("el", "希腊语");
		languageMap.put("nl", "荷兰语");
		languageMap.put("pl", "波兰语");
		languageMap.put("da", "丹麦语");

		languageMap.put("fi", "芬兰语");
		languageMap.put("cs", "捷克语");
		languageMap.put("hu", "匈牙利语");
		languageMap.put("it", "意大利语");

		languageMap.put("pt", "葡萄牙语");
		languageMap.put("ar", "阿拉伯语");
		languageMap.put("es", "西班牙语");
		languageMap.put("ro", "罗马尼亚语");

		languageMap.put("et", "爱沙尼亚语");
		languageMap.put("bg", "保加利亚语");
		languageMap.put("sl", "斯洛文尼亚语");

		// values() gives labels in insertion order; copying them into a list gives the adapter a
		// stable, indexable source.
		Collection<String> values = languageMap.values();
		languageData = new ArrayList<String>(values);
		languageAdapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, languageData);
		languageAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		txt_start_language.setAdapter(languageAdapter);

		// The end spinner gets its own copy of the list, so the two adapters do not share one
		// backing list.
		languageEndData = new ArrayList<String>(languageData);
		languageEndAdapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, languageEndData);
		languageEndAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		txt_end_language.setAdapter(languageEndAdapter);
	}

	/**
	 * Initialized at construction, so it is already filled when initView calls initSelectSpinner,
	 * even though it is declared below it.
	 */
	Map<String, String> languageMap = new LinkedHashMap<String, String>();

	private void share() {
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, txtResult.getText().toString());
		startActivity(Intent.createChooser(intent, "分享到"));
	}

	private void setProofreadingResult() {
		svProofreading.setVisibility(View.VISIBLE);
		// Clearing first stops repeated taps on the proofreading tab from stacking duplicate
		// images.
		llProofreading.removeAllViews();

		for (int i = 0; i < imgPaths.size(); i++) {
			ImageView imageView = new ImageView(this);
			imageView.setAdjustViewBounds(true);
			imageView.setBackgroundColor(getResources().getColor(android.R.color.black));
			// Glide loads each image path from file asynchronously into its view; adjustViewBounds
			// keeps the aspect ratio within the wrap-content size.
			Glide.with(this).load(new File(imgPaths.get(i))).into(imageView);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(5, 5, 5, 5);
			llProofreading.addView(imageView, layoutParams);
		}
	}

	private void translateAction() {
		// Reverse lookup from label to code by scanning the values; for example "英文" becomes "en".
		// If a label matches nothing, the field keeps its label unchanged.
		for (String key : languageMap.keySet()) {
			if (languageMap.get(key).equals(translateStart)) {
				translateStart = key;
				break;
			}
		}

		for (String key : languageMap.keySet()) {
			if (languageMap.get(key).equals(translateEnd)) {
				translateEnd = key;
				break;
			}
		}

		// The check compares codes, so picking the same language on both spinners stops the
		// request before any network call.
		if (translateStart.equals(translateEnd)) {
			Toast.makeText(this, "源语言与目标语言不能相同", Toast.LENGTH_SHORT).show();
		} else {
			dialog = ProgressDialog.show(this, "提示", "正在翻译...");
			// The machine id is the MD5 of the device IMEI and is sent with every step of the
			// chain.
			String imei = ParamsFactory.getIMEI(this);
			String machineId = ParamsFactory.getMD5(imei);
			NetWorks.textTranslatePost(machineId, new Observer<ResponseBody>() {
				@Override
				public void onSubscribe(Disposable d) {
				}

				@Override
				public void onNext(ResponseBody responseBody) {
					try {
						StringBuffer strBuf = new StringBuffer();
						String line = "";
						BufferedReader reader;
						reader = new BufferedReader(new InputStreamReader(responseBody.byteStream()));
						while ((line = reader.readLine()) != null) {
							strBuf.append(line).append("\n");
						}
						String result = strBuf.toString();
						int code = parseUploadParamsFirstStepResult(result);
						// Only code 10000 moves on to the upload step; a parse failure returns 0
						// and therefore always stops here with the fallback message.
						if (code == 10000) {
							uploadTextAction();
						} else {
							dissProDialog();
							showToast(message);
						}
						// The reader is closed only on the success path; if an exception is
						// thrown, the catch closes the response body instead.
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
	}

	private void uploadTextAction() throws Exception {
		String imei = ParamsFactory.getIMEI(this);
		String machineId = ParamsFactory.getMD5(imei);
		// Sends the trimmed, possibly edited text from txtResult, not the original scanResultStr,
		// together with the codes that translateAction resolved.
		String content = txtResult.getText().toString().trim();

		UploadTextParamsBean bean = ParamsFactory.getTranslateParams(machineId, guid, token, content, translateStart,
				translateEnd);
		NetWorks.uploadTextPost(bean, new Observer<ResponseBody>() {
			@Override
			public void onSubscribe(Disposable d) {
			}

			@Override
			public void onNext(ResponseBody responseBody) {
				try {
					StringBuffer strBuf = new StringBuffer();
					String line = "";
					BufferedReader reader;
					reader = new BufferedReader(new InputStreamReader(responseBody.byteStream()));
					while ((line = reader.readLine()) != null) {
						strBuf.append(line).append("\n");
					}
					String result = strBuf.toString();
					boolean isSuccess = parseUploadSecondStepResult(result);
					if (isSuccess) {
						checkImageProgress();
					} else {
						dissProDialog();
						showToast(message);
					}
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

	private void checkImageProgress() {
		ImageDoListenerBean doListenerBean = new ImageDoListenerBean();
		// The login key and phone number are left empty; the task is identified only by the keytag
		// from the upload step.
		doListenerBean.setLimituse("1");
		doListenerBean.setLoginkey("");
		doListenerBean.setPhonenumber("");
		doListenerBean.setTasktag(keytag);
		NetWorks.imageProgressPost(doListenerBean, new Observer<ResponseBody>() {
			@Override
			public void onSubscribe(Disposable d) {
			}

			@Override
			public void onNext(ResponseBody responseBody) {
				try {
					StringBuffer strBuf = new StringBuffer();
					String line = "";
					BufferedReader reader;
					reader = new BufferedReader(new InputStreamReader(responseBody.byteStream()));
					while ((line = reader.readLine()) != null) {
						strBuf.append(line).append("\n");
					}
					String res = strBuf.toString();
					// All branching on the polling status happens in delWithCheckAction, including
					// whether to poll again.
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

	private boolean parseUploadSecondStepResult(String result) {
		boolean code = false;
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(result);
			// getBoolean throws if "result" is missing or not boolean; then keytag is not updated,
			// the fallback message is set, and false is returned.
			code = jsonObject.getBoolean("result");
			keytag = JsonUtils.getJsonValue(jsonObject, "keytag");
			message = JsonUtils.getJsonValue(jsonObject, "message");
		} catch (Exception e) {
			message = "服务器数据错误";
			e.printStackTrace();
		}
		return code;
	}

	private void reGetTime() {
		// Passes the activity and the polling flag to DelayTimerService on the shared thread pool;
		// handleMessage below is the matching path for that flag.
		ThreadPoolWrapper.getInstance().executeThread(new DelayTimerService(this, Constants.FLAG_UPLOAD_TEXT_TRANSLATE_PARAMS));
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			// Each message with this flag sends one more status request, and together with
			// reGetTime this forms the polling loop.
			case Constants.FLAG_UPLOAD_TEXT_TRANSLATE_PARAMS:
				checkImageProgress();
				break;
		}
		// Returning false leaves the message open to the Handler's own handleMessage as well.
		return false;
	}

	private void delWithCheckAction(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			// This local variable shadows the message field, so the status read here never changes
			// the text shown by the parsers' failure toasts.
			String message = JsonUtils.getJsonValue(jsonObject, "message");
			// The two success states and the partial states end polling and show whatever
			// "txtconent" holds. Only the full-success branch checks for empty text and shows a
			// toast instead.
			if ("处理成功".equals(message)) {
				dissProDialog();
				String txtconent = JsonUtils.getJsonValue(jsonObject, "txtconent");
				if (!TextUtils.isEmpty(txtconent)) {
					getTranslateResult(txtconent);
				} else {
					dissProDialog();
					Toast.makeText(ScanerResultActivity.this, "暂无识别结果", Toast.LENGTH_SHORT).show();
				}
			} else if ("部分成功".equals(message)) {
				dissProDialog();
				String txtconent = JsonUtils.getJsonValue(jsonObject, "txtconent");
				getTranslateResult(txtconent);
			} else if ("部分失败".equals(message)) {
				dissProDialog();
				String txtconent = JsonUtils.getJsonValue(jsonObject, "txtconent");
				getTranslateResult(txtconent);
			} else if ("正在处理".equals(message)) {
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

	private void getTranslateResult(String msg) {
		// Switches to the translation panel without resetting tab highlights, so the translate tab
		// button keeps whatever state it had.
		svTranslation.setVisibility(View.VISIBLE);
		svResult.setVisibility(View.GONE);
		titleBar.setTitle("翻译");
		txtTranslation.setText(msg);
	}

	private int parseUploadParamsFirstStepResult(String result) {
		int code = 0;
		try {
			JSONObject jsonObject = new JSONObject(result);
			// Defaults to 0 when parsing throws, so a malformed response reads as a failure and
			// never as the success code.
			code = JsonUtils.getJsonIntValue(jsonObject, "code");
			guid = JsonUtils.getJsonValue(jsonObject, "guid");
			token = JsonUtils.getJsonValue(jsonObject, "token");
			message = JsonUtils.getJsonValue(jsonObject, "message");
		} catch (Exception e) {
			message = "服务器数据错误";
			e.printStackTrace();
		}
		return code;
	}


	private void dissProDialog() {
		// The dialog exists only after translateAction has shown it, so error paths that run
		// earlier must tolerate null.
		if (dialog != null) {
			dialog.dismiss();
		}
	}

}
