package com.solnero.imagetowrod.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.solnero.imagetowrod.bean.ImageParams;
import com.solnero.imagetowrod.bean.UploadTextParamsBean;
import com.solnero.imagetowrod.constants.PROFILE;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 接口参数构建
 */
public class ParamsFactory {

    private static final String SOFT_NAME = "图片转文字助手";
    /**
     * 单张图片上传上限（KB）
     */
    private static final String LIMIT_SIZE = "2048";
    /**
     * 图片识别任务类型
     */
    private static final String TASK_TYPE_OCR = "img2txt";
    /**
     * 文本翻译任务类型
     */
    private static final String TASK_TYPE_TRANSLATE = "txt2translate";

    /**
     * 压缩图片：按质量递减压缩为JPEG，直到不超过maxKb，写入destPath
     *
     * @return 是否压缩成功
     */
    public static boolean compressBitmap(String srcPath, int maxKb, String destPath) {
        if (TextUtils.isEmpty(srcPath) || TextUtils.isEmpty(destPath) || !new File(srcPath).exists()) {
            return false;
        }
        Bitmap bitmap = PhotoBitmapUtils.decodeBitmap(srcPath, 4096);
        if (bitmap == null) {
            return false;
        }
        // 保持方向
        int degree = PhotoBitmapUtils.readPictureDegree(srcPath);
        if (degree != 0) {
            Bitmap rotated = PhotoBitmapUtils.rotateBitmap(degree, bitmap);
            if (rotated != bitmap) {
                bitmap.recycle();
                bitmap = rotated;
            }
        }
        long maxBytes = maxKb * 1024L;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            int quality = 90;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            int scaleRound = 0;
            while (baos.size() > maxBytes) {
                if (quality > 10) {
                    quality -= 10;
                } else if (scaleRound < 5) {
                    // 质量已最低仍然过大，缩小尺寸后重新压缩
                    int w = Math.max(1, bitmap.getWidth() * 7 / 10);
                    int h = Math.max(1, bitmap.getHeight() * 7 / 10);
                    Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
                    if (scaled != bitmap) {
                        bitmap.recycle();
                        bitmap = scaled;
                    }
                    quality = 90;
                    scaleRound++;
                } else {
                    break;
                }
                baos.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            }
            if (baos.size() == 0) {
                return false;
            }
            FileOutputStream fos = new FileOutputStream(destPath);
            try {
                baos.writeTo(fos);
                fos.flush();
            } finally {
                fos.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            bitmap.recycle();
        }
    }

    /**
     * 构建图片识别参数检查所需参数
     */
    public static ImageParams getImageParams(Context context, String imagePath) {
        String machineId = getMD5(getIMEI(context));
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        String fileName = new File(imagePath).getName();

        ImageParams params = new ImageParams();
        params.setMachineid(machineId);
        params.setAccount(getLoginNumber());
        params.setUsertoken("");
        params.setLimitsize(LIMIT_SIZE);
        params.setSoftname(SOFT_NAME);
        params.setTimestamp(timestamp);
        params.setSoftversion(getVersionName(context));
        params.setFilename(fileName);
        params.setFilecount("1");
        params.setOutputfileextension("txt");
        params.setFilesrotate("0");
        params.setIsshare("0");
        params.setPoint("0");
        params.setIfuct("0");
        params.setFanyi_from("");
        params.setFanyi_to("");
        params.setTasktype(TASK_TYPE_OCR);
        // 签名：md5(machineid + filename + timestamp)
        params.setDatasign(getMD5(machineId + fileName + timestamp));
        return params;
    }

    /**
     * 获取设备号：TelephonyManager 设备ID，取不到时使用 ANDROID_ID
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI(Context context) {
        String imei = null;
        if (context != null) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    imei = tm.getDeviceId();
                }
            } catch (Exception e) {
                // 无权限或系统不允许读取
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(imei)) {
                try {
                    imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (TextUtils.isEmpty(imei)) {
            imei = "000000000000000";
        }
        return imei;
    }

    /**
     * MD5（32位小写十六进制）
     */
    public static String getMD5(String str) {
        return FileUtils.md5(str);
    }

    /**
     * 构建文本翻译上传参数
     *
     * @param guid  api/producetoken 返回的 guid（作为 queuekey）
     * @param token api/producetoken 返回的 token
     */
    public static UploadTextParamsBean getTranslateParams(String machineId, String guid, String token, String content,
                                                 String languageFrom, String languageTo) {
        UploadTextParamsBean bean = new UploadTextParamsBean();
        bean.setTxtcontent(content);
        bean.setLanguagefrom(languageFrom);
        bean.setLanguageto(languageTo);
        bean.setMachineid(machineId);
        bean.setQueuekey(guid);
        bean.setToken(token);
        bean.setPhonenumber("");
        bean.setLoginkey("");
        bean.setPdfname("");
        bean.setLimitsize(LIMIT_SIZE);
        bean.setLimituse("1");
        bean.setUploadtime(String.valueOf(System.currentTimeMillis() / 1000));
        bean.setFilecount("1");
        bean.setFileindex("0");
        bean.setPagerange("");
        bean.setPicturequality("");
        bean.setOutputfileextension("txt");
        bean.setPicturerotate("0");
        bean.setFilesequence("");
        bean.setFilepwd("");
        bean.setIconsize("");
        bean.setPicturetoonepdf("0");
        bean.setIsshare("0");
        bean.setTasktype(TASK_TYPE_TRANSLATE);
        return bean;
    }

    private static String getLoginNumber() {
        try {
            return PROFILE.isLogin() ? PROFILE.getLoginMobileNumber() : "";
        } catch (Exception e) {
            // PROFILE 尚未初始化
            return "";
        }
    }

    private static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
