/**
 * Stand-in for the Android support library's GridLayoutManager (recyclerview-v7, not served here):
 * the framework's copy, com.android.internal.widget.GridLayoutManager, under the support name.
 */
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager extends com.android.internal.widget.GridLayoutManager {

    /** A vertical grid with spanCount columns. */
    public GridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
