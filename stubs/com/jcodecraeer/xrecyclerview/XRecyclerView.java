// Stand-in for com.jcodecraeer:xrecyclerview (XRecyclerView), which is not served here.
// A plain RecyclerView with pull to refresh and load more; it does not wrap the adapter.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class XRecyclerView extends RecyclerView {

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    private LoadingListener mLoadingListener;
    private boolean refreshing;
    private boolean loadingMore;
    private boolean pullRefreshEnabled = true;
    private float downY = -1;
    private final float pullThreshold;

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        pullThreshold = 60 * context.getResources().getDisplayMetrics().density;
    }

    public void setLoadingListener(LoadingListener listener) {
        mLoadingListener = listener;
    }

    /** Whether the user may pull the list down to refresh it. */
    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    // The real library draws its own header and footer; this stand-in has none to style.
    public void setRefreshProgressStyle(int style) {
    }

    public void setLoadingMoreProgressStyle(int style) {
    }

    public void setArrowImageView(int resId) {
    }

    /** Starts a refresh at once, even while another one is running. */
    public void pullToRefresh() {
        refreshing = true;
        if (mLoadingListener != null) {
            mLoadingListener.onRefresh();
        }
    }

    public void refreshComplete() {
        refreshing = false;
        setTranslationY(0);
    }

    public void loadMoreComplete() {
        loadingMore = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = canScrollVertically(-1) || !pullRefreshEnabled ? -1 : ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (downY >= 0 && !refreshing) {
                    setTranslationY(Math.max(0, ev.getRawY() - downY) / 3);
                }
                break;
            case MotionEvent.ACTION_UP:
                setTranslationY(0);
                if (downY >= 0 && ev.getRawY() - downY > pullThreshold && !refreshing) {
                    pullToRefresh();
                }
                downY = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                setTranslationY(0);
                downY = -1;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (dy > 0) {
            checkLoadMore();
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) {
            checkLoadMore();
        }
    }

    /** Asks for more once the last item shows, when the list is longer than what is on screen. */
    private void checkLoadMore() {
        if (mLoadingListener == null || refreshing || loadingMore) {
            return;
        }
        LayoutManager lm = getLayoutManager();
        if (!(lm instanceof LinearLayoutManager)) {
            return;
        }
        int count = lm.getItemCount();
        int last = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
        if (count > 0 && last >= count - 1 && count > lm.getChildCount()) {
            loadingMore = true;
            mLoadingListener.onLoadMore();
        }
    }
}
