/**
 * Stand-in for the Qiyu ("unicorn") SDK's ImageLoaderListener interface (not served here): the result of
 * UnicornImageLoader.loadImage.
 */
package com.qiyukf.unicorn.api;

import android.graphics.Bitmap;

public interface ImageLoaderListener {

    void onLoadComplete(Bitmap bitmap);

    void onLoadFailed(Throwable e);
}
