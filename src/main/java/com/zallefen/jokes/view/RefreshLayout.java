package com.zallefen.jokes.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;

/**
 * Pull down to refresh, and pull the list or the scroll view up past its bottom to load more:
 * onLoad runs once, and the list shows a loading footer until setLoading(false).
 */
public class RefreshLayout extends SwipeRefreshLayout {
    /**
     * The system's touch slop in pixels, the shortest upward travel that counts as a swipe.
     */
    private final int mTouchSlop;
    private final View mFooter;
    private ListView mListView;
    private ScrollView mScrollView;
    private OnLoadListener mOnLoadListener;
    private float mYDown;
    private boolean isLoading = false;

    public RefreshLayout(Context context) {
        this(context, null);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // One footer is reused; setLoading adds and removes this same view.
        mFooter = new ProgressBar(context);
    }

    public void setScrollView(ScrollView scrollView) {
        mScrollView = scrollView;
    }

    public void setmListView(ListView listView) {
        mListView = listView;
    }

    public void setOnLoadListener(OnLoadListener loadListener) {
        mOnLoadListener = loadListener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mListView == null) {
            // Only direct children are searched, and if there are several ListViews the last one
            // wins.
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) instanceof ListView) {
                    mListView = (ListView) getChildAt(i);
                }
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Raw Y is in screen coordinates, so scrolling during the gesture doesn't shift it.
            mYDown = event.getRawY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Example: with a slop of 24 px, a down at 900 and an up at 850 travel 50 px upward,
            // so the load fires; a downward drag gives a negative value.
            if (mYDown - event.getRawY() >= mTouchSlop && isBottom() && !isLoading && mOnLoadListener != null) {
                setLoading(true);
                mOnLoadListener.onLoad();
            }
        }
        return super.dispatchTouchEvent(event);
    }

    private boolean isBottom() {
        if (mScrollView != null) {
            View content = mScrollView.getChildAt(0);
            // Example: content 2000 px tall in an 800 px view scrolled by 1200 gives 2000 <= 2000,
            // so the view is at the bottom.
            return content != null && content.getBottom() <= mScrollView.getHeight() + mScrollView.getScrollY();
        }
        // Once header or footer views are added, getAdapter returns the wrapping adapter, whose
        // count includes them.
        return mListView != null && mListView.getAdapter() != null
                && mListView.getLastVisiblePosition() == mListView.getAdapter().getCount() - 1;
    }

    public void setLoading(boolean loading) {
        // The flag is set even when there is no list, so ScrollView users still get only one
        // onLoad per load.
        isLoading = loading;
        if (mListView == null) {
            return;
        }
        if (loading) {
            mListView.addFooterView(mFooter);
        } else {
            mListView.removeFooterView(mFooter);
        }
    }

    /**
     * The owner implements this to load the next page, then calls setLoading(false).
     */
    public interface OnLoadListener {
        void onLoad();
    }
}
