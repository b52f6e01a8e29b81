package com.solnero.imagetowrod.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.solnero.imagetowrod.bean.Folder;
import com.solnero.imagetowrod.bean.Image;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 从手机媒体库读取图片，按所在目录分组
 */
public class ImageModel {

    public interface DataCallback {
        /**
         * 在后台线程回调；第一个文件夹是“全部图片”
         */
        void onSuccess(ArrayList<Folder> folders);
    }

    /**
     * 在后台线程查询媒体库中的图片（按添加时间从新到旧）
     */
    public static void loadImageForSDCard(final Context context, final DataCallback callback) {
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<Image> images = queryImages(appContext);
                if (callback != null) {
                    callback.onSuccess(splitFolder(images));
                }
            }
        }, "ImageModel").start();
    }

    private static ArrayList<Image> queryImages(Context context) {
        ArrayList<Image> images = new ArrayList<>();
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, new String[]{
                            MediaStore.Images.Media.DATA,
                            MediaStore.Images.Media.DISPLAY_NAME,
                            MediaStore.Images.Media.DATE_ADDED},
                    null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursor == null) {
                return images;
            }
            int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            while (cursor.moveToNext()) {
                String path = cursor.getString(dataIndex);
                // 过滤掉已被删除或还在下载的文件
                if (!TextUtils.isEmpty(path) && !path.endsWith(".downloading") && new File(path).exists()) {
                    images.add(new Image(path));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return images;
    }

    /**
     * 按图片所在目录分组，第一个文件夹为全部图片
     */
    private static ArrayList<Folder> splitFolder(ArrayList<Image> images) {
        ArrayList<Folder> folders = new ArrayList<>();
        Folder all = new Folder("全部图片");
        folders.add(all);
        Map<String, Folder> byDir = new LinkedHashMap<>();
        for (Image image : images) {
            all.addImage(image);
            File parent = new File(image.getPath()).getParentFile();
            String dir = parent == null ? "" : parent.getAbsolutePath();
            Folder folder = byDir.get(dir);
            if (folder == null) {
                folder = new Folder(parent == null ? "" : parent.getName());
                byDir.put(dir, folder);
                folders.add(folder);
            }
            folder.addImage(image);
        }
        return folders;
    }
}
