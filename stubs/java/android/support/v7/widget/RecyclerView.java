/**
 * Stand-in for the Android support library's RecyclerView (recyclerview-v7, not served here).
 * The framework jar carries the support RecyclerView as the public com.android.internal.widget.RecyclerView;
 * this class gives it the support name (usable in XML) and inherits its member types, so RecyclerView.Adapter,
 * RecyclerView.ViewHolder, RecyclerView.LayoutManager, RecyclerView.ItemDecoration ... resolve through it.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class RecyclerView extends com.android.internal.widget.RecyclerView {

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
