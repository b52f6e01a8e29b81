/**
 * Stand-in for the Qiyu ("unicorn") customer-service SDK's entry point com.qiyukf.unicorn.api.Unicorn, which is not
 * served here. It opens no chat window: it remembers that {@link #init} was called and records the last chat request
 * ({@link #lastTitle()}, {@link #lastSource()}) so a run or a test can see that the app asked for customer service.
 */
package com.qiyukf.unicorn.api;

import android.content.Context;
import android.util.Log;

public class Unicorn {

    private static final String TAG = "Unicorn";

    private static Context appContext;

    private static String lastTitle;
    private static ConsultSource lastSource;

    /**
     * Initialises the SDK, as the real one does from Application.onCreate.
     *
     * @return true when the arguments are usable (a context and an app key)
     */
    public static synchronized boolean init(Context context, String key, YSFOptions ysfOptions, UnicornImageLoader loader) {
        if (context == null || key == null || key.length() == 0) {
            Log.e(TAG, "init failed: context and appKey are required");
            return false;
        }
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Log.i(TAG, "Qiyu stand-in initialised, appKey=" + key);
        return true;
    }

    /**
     * Asks for the customer-service chat. Like the real SDK, nothing happens before {@link #init}; afterwards the
     * request (title and source) is recorded as the last one.
     */
    public static synchronized void openServiceActivity(Context context, String title, ConsultSource source) {
        if (appContext == null) {
            Log.e(TAG, "openServiceActivity ignored: Unicorn.init was not called");
            return;
        }
        if (context == null) {
            Log.e(TAG, "openServiceActivity ignored: no context");
            return;
        }
        lastTitle = title;
        lastSource = source;
        Log.i(TAG, "customer-service chat requested: title=" + title
                + (source != null ? ", uri=" + source.uri + ", source=" + source.title + ", custom=" + source.custom : ""));
    }

    /** The title of the last chat request, or null if none was made. */
    public static synchronized String lastTitle() {
        return lastTitle;
    }

    /** The source of the last chat request, or null if none was made. */
    public static synchronized ConsultSource lastSource() {
        return lastSource;
    }
}
