/**
 * Stand-in for the Qiyu ("unicorn") SDK's UnicornImageLoader interface (not served here): the image loader the app
 * hands to Unicorn.init (implemented by qiyu.UILImageLoader).
 */
package com.qiyukf.unicorn.api;

import android.graphics.Bitmap;

public interface UnicornImageLoader {

    /** Returns the image if it can be had at once (cache or local file), else null. */
    Bitmap loadImageSync(String uri, int width, int height);

    /** Loads the image in the background and reports to the listener. */
    void loadImage(String uri, int width, int height, ImageLoaderListener listener);
}
