package com.solnero.imagetowrod.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 拍照图片旋转角度处理
 */
public class PhotoBitmapUtils {

    /**
     * 解码时图片最长边上限（像素）
     */
    private static final int MAX_SIDE = 2560;

    /**
     * 读取图片EXIF中的旋转角度
     *
     * @return 0、90、180 或 270
     */
    public static int readPictureDegree(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return 0;
        }
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * 把图片转正：角度为0时直接返回原路径，否则旋转后保存到缓存目录并返回新路径
     */
    public static String amendRotatePhoto(String originpath, Context context) {
        int degree = readPictureDegree(originpath);
        if (degree == 0) {
            return originpath;
        }
        Bitmap bitmap = decodeBitmap(originpath, MAX_SIDE);
        if (bitmap == null) {
            return originpath;
        }
        Bitmap rotated = rotateBitmap(degree, bitmap);
        File dir = new File(FileUtils.getDiskCacheDir(context));
        File file = FileUtils.getCacheFile(dir, "rotate_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            boolean ok = rotated.compress(Bitmap.CompressFormat.JPEG, 95, out);
            out.flush();
            return ok ? file.getPath() : originpath;
        } catch (IOException e) {
            e.printStackTrace();
            return originpath;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (rotated != bitmap) {
                rotated.recycle();
            }
            bitmap.recycle();
        }
    }

    /**
     * 旋转图片
     */
    static Bitmap rotateBitmap(int angle, Bitmap bitmap) {
        if (angle == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 按最长边上限采样解码图片
     */
    static Bitmap decodeBitmap(String path, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        int side = Math.max(options.outWidth, options.outHeight);
        while (side / sampleSize > maxSide) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
