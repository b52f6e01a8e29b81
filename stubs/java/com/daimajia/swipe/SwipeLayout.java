/**
 * Stand-in for daimajia's SwipeLayout (com.daimajia.swipe:library, not served here).
 * A FrameLayout whose last child is the surface and whose first child (when there are two or more) is the bottom
 * view, laid under the surface (give it layout_gravity="end"). Dragging the surface to the left reveals the bottom
 * view; releasing past half its width leaves it open, otherwise it closes. open() / close() do the same in code.
 */
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private float mStartTranslation;
    private boolean mDragging;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** The view on top (the last child), or null when empty. */
    public View getSurfaceView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    /** The view revealed by the swipe (the first child), or null with fewer than two children. */
    public View getBottomView() {
        return getChildCount() < 2 ? null : getChildAt(0);
    }

    public void open() {
        View surface = getSurfaceView();
        if (surface != null) {
            surface.setTranslationX(-dragRange());
        }
    }

    public void close() {
        View surface = getSurfaceView();
        if (surface != null) {
            surface.setTranslationX(0);
        }
    }

    private int dragRange() {
        View bottom = getBottomView();
        return bottom == null ? 0 : bottom.getWidth();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                if (!mDragging && dragRange() > 0 && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
                    mDragging = true;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                return mDragging;
            default:
                return mDragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View surface = getSurfaceView();
        if (surface == null || dragRange() == 0) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                if (!mDragging && Math.abs(dx) > mTouchSlop) {
                    mDragging = true;
                }
                if (mDragging) {
                    float t = Math.max(-dragRange(), Math.min(0, mStartTranslation + dx));
                    surface.setTranslationX(t);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    if (-surface.getTranslationX() > dragRange() / 2f) {
                        open();
                    } else {
                        close();
                    }
                }
                mDragging = false;
                return true;
            default:
                return true;
        }
    }

    private void startGesture(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mDragging = false;
        View surface = getSurfaceView();
        mStartTranslation = surface == null ? 0 : surface.getTranslationX();
    }
}
