package com.solnero.imagetowrod.net;

import android.os.Handler;

import com.solnero.imagetowrod.bean.ImageParams;
import com.solnero.imagetowrod.bean.UploadImageParams;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolWrapper {

    private static ExecutorService FULL_TASK_EXECUTOR;

    private static ThreadPoolWrapper mInstance;

    public static ThreadPoolWrapper getInstance() {
        if (mInstance == null) {
            synchronized (ThreadPoolWrapper.class) {
                if (mInstance == null) {
                    mInstance = new ThreadPoolWrapper();
                }
            }
        }
        return mInstance;
    }

    public ThreadPoolWrapper() {
        FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();
    }


    public void excuseThread(Runnable runnable) {
        FULL_TASK_EXECUTOR.execute(runnable);
    }

    public void excuseGetTimeUrl(Handler.Callback context, int constData) {
        new GetTimeUrlService(context,constData).executeOnExecutor(FULL_TASK_EXECUTOR);
    }

    public void excuseImagewParamsAction(Handler.Callback context, ImageParams imageParams, int constData){
        new UploadImageParamsService(context,imageParams,constData).executeOnExecutor(FULL_TASK_EXECUTOR);
    }

    public void excuseImagewAction(Handler.Callback context, UploadImageParams requestBean, int constData){
        new UploadImageService(context,requestBean,constData).executeOnExecutor(FULL_TASK_EXECUTOR);
    }
}
