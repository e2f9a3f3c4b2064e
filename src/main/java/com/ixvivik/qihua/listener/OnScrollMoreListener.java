package com.ixvivik.qihua.listener;

import android.content.Context;
import android.widget.AbsListView;

/**
 * Scroll listener that asks for the next page when the list comes to rest on its last row. The
 * context gets the call when it implements OnLoadMoreListener. No request is made while a load is
 * running (setLoadingMore(true) until the page has been added).
 */
public class OnScrollMoreListener implements AbsListView.OnScrollListener {

	public interface OnLoadMoreListener {
		void onLoadMore(AbsListView view);
	}

	private OnLoadMoreListener onLoadMoreListener;
	private boolean isLoadingMore = false;

	public OnScrollMoreListener(Context context) {
		if (context instanceof OnLoadMoreListener) {
			onLoadMoreListener = (OnLoadMoreListener) context;
		}
	}

	public void setLoadingMore(boolean loadingMore) {
		isLoadingMore = loadingMore;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && !isLoadingMore && onLoadMoreListener != null
				&& view.getCount() > 0 && view.getLastVisiblePosition() == view.getCount() - 1) {
			onLoadMoreListener.onLoadMore(view);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
