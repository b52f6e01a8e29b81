/**
 * Stand-in for yukuoyuan's YRecyclerView (cn.yuan.yu.recycleview:mylibrary, not served here).
 * A plain RecyclerView (the adapter is used as given, no header/footer rows) with the library's refresh and
 * load-more protocol: pulling down at the top of the list (or refresh()) calls onRefresh() once until
 * setReFreshComplete(); scrolling to the last item (or loadMore()) calls onLoadMore() once until
 * setloadMoreComplete().
 */
package yuan.kuo.yu.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class YRecyclerView extends RecyclerView {

    public interface OnRefreshAndLoadMoreListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final int PULL_DISTANCE_DP = 60;

    private OnRefreshAndLoadMoreListener mListener;
    private boolean mRefreshing;
    private boolean mLoadingMore;
    private float mPullStartY = -1;

    public YRecyclerView(Context context) {
        super(context);
    }

    public YRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setRefreshAndLoadMoreListener(OnRefreshAndLoadMoreListener listener) {
        mListener = listener;
    }

    /** Starts a refresh (as the pull gesture does): calls onRefresh() unless one is running. */
    public void refresh() {
        if (mRefreshing || mListener == null) {
            return;
        }
        mRefreshing = true;
        mListener.onRefresh();
    }

    /** Starts loading more (as reaching the end does): calls onLoadMore() unless a refresh or load is running. */
    public void loadMore() {
        if (mLoadingMore || mRefreshing || mListener == null) {
            return;
        }
        mLoadingMore = true;
        mListener.onLoadMore();
    }

    /** Ends the running refresh. */
    public void setReFreshComplete() {
        mRefreshing = false;
    }

    /** Ends the running load-more. */
    public void setloadMoreComplete() {
        mLoadingMore = false;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    public boolean isLoadingMore() {
        return mLoadingMore;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mPullStartY = canScrollVertically(-1) ? -1 : e.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mPullStartY < 0 && !canScrollVertically(-1)) {
                    mPullStartY = e.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                float pullDistance = PULL_DISTANCE_DP * getResources().getDisplayMetrics().density;
                if (mPullStartY >= 0 && e.getY() - mPullStartY > pullDistance && !canScrollVertically(-1)) {
                    refresh();
                }
                mPullStartY = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                mPullStartY = -1;
                break;
            default:
                break;
        }
        return super.onTouchEvent(e);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || getAdapter() == null) {
            return;
        }
        int count = getAdapter().getItemCount();
        if (count == 0 || !(getLayoutManager() instanceof com.android.internal.widget.LinearLayoutManager)) {
            return;
        }
        com.android.internal.widget.LinearLayoutManager lm =
                (com.android.internal.widget.LinearLayoutManager) getLayoutManager();
        if (lm.findLastVisibleItemPosition() >= count - 1 && canScrollVertically(-1)) {
            loadMore();
        }
    }
}
