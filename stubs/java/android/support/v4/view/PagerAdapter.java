/**
 * Stand-in for the Android support library's PagerAdapter (support-core-ui, not served here).
 * The framework jar carries the same class as the public com.android.internal.widget.PagerAdapter (same methods:
 * getCount, isViewFromObject, instantiateItem, destroyItem, startUpdate/finishUpdate, setPrimaryItem,
 * getItemPosition, notifyDataSetChanged, ...), which the support ViewPager stand-in builds on; this class
 * gives it the support name apps subclass.
 */
package android.support.v4.view;

import android.view.View;

public abstract class PagerAdapter extends com.android.internal.widget.PagerAdapter {

    /** The number of pages. */
    @Override
    public abstract int getCount();

    /** Whether a page view belongs to the key object returned by instantiateItem. */
    @Override
    public abstract boolean isViewFromObject(View view, Object object);
}
