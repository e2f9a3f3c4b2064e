package com.ixvivik.qihua.view;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvivik.qihua.R;

/**
 * List with pull-down-to-refresh and load-more.
 * The refresh header is always the list's one header row (hidden by a negative top padding), so
 * callers subtract getHeaderViewsCount() from item positions. The load-more footer is a footer
 * row only while load-more is on. A drag down from the top past the header height, then lifting
 * the finger, calls onRefresh; reaching the footer when the scroll stops, or tapping it, calls
 * onLoadMore. Each stays busy until completeRefresh / completeLoadMore.
 */
public class DragListView extends ListView implements AbsListView.OnScrollListener {
    /**
     * Finger travel is divided by this, so a 300 px drag reveals 100 px of header.
     */
    private static final int RATIO = 3;

    private static final int STATE_NONE = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_RELEASE = 2;
    private static final int STATE_REFRESHING = 3;

    private boolean refreshable = false;
    private boolean loadMoreable = false;
    private boolean loadingMore = false;
    private int headerState = STATE_NONE;

    private View headerView;
    private TextView headerText;
    private ProgressBar headerProgress;
    private int headerHeight;

    private View footerView;
    private TextView footerText;
    private ProgressBar footerProgress;
    private boolean footerAdded = false;

    private boolean tracking = false;
    private int startY;

    private onRefreshAndLoadMoreListener listener;

    public DragListView(Context context) {
        super(context);
        init(context);
    }

    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DragListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        headerView = inflater.inflate(R.layout.draglistview_header, this, false);
        headerText = (TextView) headerView.findViewById(R.id.draglist_header_text);
        headerProgress = (ProgressBar) headerView.findViewById(R.id.draglist_header_progress);
        headerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headerHeight = headerView.getMeasuredHeight();
        headerView.setPadding(0, -headerHeight, 0, 0);
        // Not selectable, so the header row never reaches the item click listener.
        addHeaderView(headerView, null, false);

        footerView = inflater.inflate(R.layout.draglistview_footer, this, false);
        footerText = (TextView) footerView.findViewById(R.id.draglist_footer_text);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.draglist_footer_progress);
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        setOnScrollListener(this);
    }

    public void setOnRefreshAndLoadMoreListener(onRefreshAndLoadMoreListener listener) {
        this.listener = listener;
    }

    /**
     * May be called from a worker thread; the footer row is then added or removed on the UI
     * thread.
     */
    public void setRefreshableAndLoadMoreable(boolean refreshable, boolean loadMoreable) {
        this.refreshable = refreshable;
        this.loadMoreable = loadMoreable;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            updateFooter();
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    updateFooter();
                }
            });
        }
    }

    private void updateFooter() {
        if (loadMoreable && !footerAdded) {
            addFooterView(footerView, null, false);
            footerAdded = true;
        } else if (!loadMoreable && footerAdded) {
            removeFooterView(footerView);
            footerAdded = false;
            loadingMore = false;
        }
        setFooterLoading(loadingMore);
    }

    /**
     * Hides the header again after a refresh.
     */
    public void completeRefresh() {
        setHeaderState(STATE_NONE);
    }

    /**
     * Ends a load-more, so the next one can start.
     */
    public void completeLoadMore() {
        loadingMore = false;
        setFooterLoading(false);
    }

    private void startLoadMore() {
        if (!loadMoreable || loadingMore || headerState == STATE_REFRESHING) {
            return;
        }
        loadingMore = true;
        setFooterLoading(true);
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    private void setFooterLoading(boolean loading) {
        footerProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
        footerText.setText(loading ? "正在加载..." : "点击加载更多");
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Scrolled to the end: the footer is the last row.
        if (scrollState == SCROLL_STATE_IDLE && footerAdded
                && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshable && headerState != STATE_REFRESHING) {
            int y = (int) ev.getY();
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    tracking = isAtTop();
                    startY = y;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A drag that began mid-list starts counting once the list reaches the top.
                    if (!tracking && isAtTop()) {
                        tracking = true;
                        startY = y;
                    }
                    if (tracking) {
                        int offset = (y - startY) / RATIO;
                        if (offset > 0) {
                            headerView.setPadding(0, offset - headerHeight, 0, 0);
                            setHeaderState(offset >= headerHeight ? STATE_RELEASE : STATE_PULL);
                            setSelection(0);
                            // Consumed, so the list does not scroll while the header is pulled.
                            return true;
                        } else if (headerState != STATE_NONE) {
                            setHeaderState(STATE_NONE);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    tracking = false;
                    if (headerState == STATE_RELEASE) {
                        setHeaderState(STATE_REFRESHING);
                        if (listener != null) {
                            listener.onRefresh();
                        }
                    } else if (headerState == STATE_PULL) {
                        setHeaderState(STATE_NONE);
                    }
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    private boolean isAtTop() {
        if (getFirstVisiblePosition() != 0) {
            return false;
        }
        View first = getChildAt(0);
        return first == null || first.getTop() >= getPaddingTop() - headerHeight;
    }

    private void setHeaderState(int state) {
        headerState = state;
        switch (state) {
            case STATE_NONE:
                headerView.setPadding(0, -headerHeight, 0, 0);
                headerProgress.setVisibility(View.GONE);
                headerText.setText("下拉刷新");
                break;
            case STATE_PULL:
                headerProgress.setVisibility(View.GONE);
                headerText.setText("下拉刷新");
                break;
            case STATE_RELEASE:
                headerProgress.setVisibility(View.GONE);
                headerText.setText("松开刷新");
                break;
            case STATE_REFRESHING:
                headerView.setPadding(0, 0, 0, 0);
                headerProgress.setVisibility(View.VISIBLE);
                headerText.setText("正在刷新...");
                break;
        }
    }

    public interface onRefreshAndLoadMoreListener {
        void onRefresh();

        void onLoadMore();
    }
}
