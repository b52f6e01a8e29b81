/*
 * Holds one process-wide cached thread pool and runs plain Runnables and three request-task
 * objects on it, so each job gets a new or idle reused thread instead of waiting in a queue.
 */
package com.solnero.imagetowrod.net;

import android.os.Handler;

import com.solnero.imagetowrod.bean.ImageParams;
import com.solnero.imagetowrod.bean.UploadImageParams;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolWrapper {

    private static ExecutorService FULL_TASK_EXECUTOR;

    private static ThreadPoolWrapper mInstance;

    /**
     * The first call creates the instance under the class lock; later calls return the same object
     * and its pool.
     */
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


    public void executeThread(Runnable runnable) {
        FULL_TASK_EXECUTOR.execute(runnable);
    }

    public void executeGetTimeUrl(Handler.Callback callback, int what) {
        // A new task object is built for every call, carrying the callback and the what code given
        // here.
        new GetTimeUrlService(callback,what).executeOnExecutor(FULL_TASK_EXECUTOR);
    }

    public void executeImageParamsAction(Handler.Callback callback, ImageParams imageParams, int what){
        new UploadImageParamsService(callback,imageParams,what).executeOnExecutor(FULL_TASK_EXECUTOR);
    }

    public void executeImageAction(Handler.Callback callback, UploadImageParams requestBean, int what){
        new UploadImageService(callback,requestBean,what).executeOnExecutor(FULL_TASK_EXECUTOR);
    }
}
