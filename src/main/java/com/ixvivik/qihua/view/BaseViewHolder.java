/*
 * Caches findViewById results per parent view in a SparseArray stored as that view's tag, so
 * repeated lookups of the same id skip the view-tree search.
 */
package com.ixvivik.qihua.view;

import android.util.SparseArray;
import android.view.View;

public class BaseViewHolder {

	/**
	 * The parent's tag must be unused or already this SparseArray, or the cast fails, and since T
	 * is unchecked, a wrong T only fails at the caller.
	 */
	public static <T extends View> T get(View view, int id) {
		SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
		if (viewHolder == null) {
			viewHolder = new SparseArray<View>();
			view.setTag(viewHolder);
		}
		View childView = viewHolder.get(id);
		if (childView == null) {
			childView = view.findViewById(id);
			viewHolder.put(id, childView);
		}
		return (T) childView;
	}

}
