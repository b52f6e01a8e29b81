/**
 * Stand-in for the Android support library's ViewPager (support-core-ui, not served here).
 * Built on the framework's own copy of the support ViewPager, the public com.android.internal.widget.ViewPager
 * (paging, scrolling, populate/offscreen limit, setCurrentItem, page transformers), adding the support-only API:
 * support-typed setAdapter/setPageTransformer, the nested OnPageChangeListener and PageTransformer types, and
 * add/removeOnPageChangeListener next to the single setOnPageChangeListener listener.
 */
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends com.android.internal.widget.ViewPager {

    /** Callback for page changes (the framework ViewPager accepts it directly). */
    public interface OnPageChangeListener extends com.android.internal.widget.ViewPager.OnPageChangeListener {
        @Override
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        @Override
        void onPageSelected(int position);

        @Override
        void onPageScrollStateChanged(int state);
    }

    /** Transforms the visible pages while scrolling (position -1 .. 1 relative to the current page). */
    public interface PageTransformer extends com.android.internal.widget.ViewPager.PageTransformer {
        @Override
        void transformPage(View page, float position);
    }

    private com.android.internal.widget.ViewPager.OnPageChangeListener mOnPageChangeListener;
    private final List<com.android.internal.widget.ViewPager.OnPageChangeListener> mOnPageChangeListeners =
            new ArrayList<>();

    /** Installed as the framework pager's only listener; fans out to the set listener and the added ones. */
    private final com.android.internal.widget.ViewPager.OnPageChangeListener mDispatcher =
            new com.android.internal.widget.ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    if (mOnPageChangeListener != null) {
                        mOnPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                    }
                    for (com.android.internal.widget.ViewPager.OnPageChangeListener l : listenersCopy()) {
                        l.onPageScrolled(position, positionOffset, positionOffsetPixels);
                    }
                }

                @Override
                public void onPageSelected(int position) {
                    if (mOnPageChangeListener != null) {
                        mOnPageChangeListener.onPageSelected(position);
                    }
                    for (com.android.internal.widget.ViewPager.OnPageChangeListener l : listenersCopy()) {
                        l.onPageSelected(position);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    if (mOnPageChangeListener != null) {
                        mOnPageChangeListener.onPageScrollStateChanged(state);
                    }
                    for (com.android.internal.widget.ViewPager.OnPageChangeListener l : listenersCopy()) {
                        l.onPageScrollStateChanged(state);
                    }
                }
            };

    public ViewPager(Context context) {
        super(context);
        super.setOnPageChangeListener(mDispatcher);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnPageChangeListener(mDispatcher);
    }

    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
    }

    public void setPageTransformer(boolean reverseDrawingOrder, PageTransformer transformer) {
        super.setPageTransformer(reverseDrawingOrder, transformer);
    }

    /** @deprecated use {@link #addOnPageChangeListener}; replaces the previously set listener only. */
    @Deprecated
    @Override
    public void setOnPageChangeListener(com.android.internal.widget.ViewPager.OnPageChangeListener listener) {
        mOnPageChangeListener = listener;
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        mOnPageChangeListeners.add(listener);
    }

    public void removeOnPageChangeListener(OnPageChangeListener listener) {
        mOnPageChangeListeners.remove(listener);
    }

    private List<com.android.internal.widget.ViewPager.OnPageChangeListener> listenersCopy() {
        return new ArrayList<>(mOnPageChangeListeners);
    }
}
