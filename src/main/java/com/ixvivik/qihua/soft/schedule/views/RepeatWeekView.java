/*
 * Presents a checkable list of weekdays from the repeat_weeks array and turns the checked items
 * into a summary text and an id list. The adapter calls onCheckChange with the checked items,
 * which rebuilds both cached strings and passes the summary to the listener. The getters only
 * return the cached values. restoreRepeatInfo hands a saved id list to the adapter, so getView
 * must have created it first.
 */
package com.ixvivik.qihua.soft.schedule.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.soft.schedule.adapters.ScheduleCheckAdapter;

import java.util.Collections;
import java.util.List;

/**
 * 重复一周
 *
 */
public class RepeatWeekView implements ScheduleCheckAdapter.OnScheduleCheckChangedListener {

	private Context context;
	private ListView listView;
	private ScheduleCheckAdapter adapter;
	private OnRepeatInfoChangeListener onRepeatInfoChangeListener;
	private String repeatInfo = "";
	private String repeatIds = "";

	public RepeatWeekView(Context context) {
		this.context = context;
	}

	public void setOnRepeatInfoChangeListener(OnRepeatInfoChangeListener onRepeatInfoChangeListener) {
		this.onRepeatInfoChangeListener = onRepeatInfoChangeListener;
	}

	public View getView() {
		if (listView == null) {
			listView = new ListView(context);
			listView.setDivider(null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			listView.setLayoutParams(params);
			adapter = new ScheduleCheckAdapter(context, R.array.repeat_weeks, true);
			listView.setAdapter(adapter);
			adapter.setOnCheckStateChangedListener(this);
		}
		return listView;
	}

	@Override
	public void onCheckChange(List<String> items) {
		setRepeatInfo(items);
		if (onRepeatInfoChangeListener != null) {
			onRepeatInfoChangeListener.onRepeatInfoChange(repeatInfo);
		}
	}

	/**
	 * Items are array indexes as strings, and ids are one-based. Example: items ["2","0"] sort to
	 * ["0","2"], which gives ids "1,3" and text "每" + week[0] + "、" + week[2] + "重复". Null or
	 * empty items leave both strings empty.
	 */
	private void setRepeatInfo(List<String> items) {
		String repeatInfo = "";
		String repeatIds = "";
		if (items != null) {
			// Sorts the passed list in place, so the summary follows array order rather than tap
			// order.
			Collections.sort(items);
			String[] week = context.getResources().getStringArray(R.array.repeat_weeks);
			for (String selectStr : items) {
				repeatInfo += week[Integer.valueOf(selectStr)] + "、";
				repeatIds += (Integer.valueOf(selectStr) + 1) + ",";
			}
			if (repeatInfo.endsWith("、")) {
				repeatInfo = repeatInfo.substring(0, repeatInfo.length() - 1);
			}
			if (repeatIds.endsWith(",")) {
				repeatIds = repeatIds.substring(0, repeatIds.length() - 1);
			}
		}
		this.repeatInfo = repeatInfo;
		if (!TextUtils.isEmpty(this.repeatInfo)) {
			this.repeatInfo = "每" + this.repeatInfo + "重复";
		}
		this.repeatIds = repeatIds;
	}

	public String getRepeatInfo() {
		return repeatInfo;
	}

	public String getRepeatIds() {
		return repeatIds;
	}

	public void restoreRepeatInfo(String repeatIds) {
		adapter.restoreRepeatInfo(repeatIds);
	}

}
