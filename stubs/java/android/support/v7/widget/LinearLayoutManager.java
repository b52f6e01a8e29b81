/**
 * Stand-in for the Android support library's LinearLayoutManager (recyclerview-v7, not served here):
 * the framework's copy, com.android.internal.widget.LinearLayoutManager, under the support name.
 */
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends com.android.internal.widget.LinearLayoutManager {

    /** A vertical list. */
    public LinearLayoutManager(Context context) {
        super(context);
    }
}
