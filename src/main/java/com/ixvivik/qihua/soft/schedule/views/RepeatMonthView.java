/*
 * Lets the user pick the days of the month, 1 to 31, on which a schedule repeats, plus a checkbox
 * stored as a 0/1 flag. Tapping a grid cell toggles its day number in checkDates, reports the new
 * summary to the listener and redraws the grid. getRepeatInfo and getRepeatIds both sort the
 * selection numerically and turn it into readable text or a comma list. restoreRepeatInfo loads
 * such a comma list back. getView must run before restoreRepeatInfo or getRepeatLast, since it
 * creates the checkbox.
 */
package com.ixvivik.qihua.soft.schedule.views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.utils.ToolUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 每月
 *
 */
public class RepeatMonthView {

	private Context context;
	private int screenW;
	private View view;
	private RepeatMonthAdapter adapter;
	/**
	 * Selected days are kept as decimal strings such as "3" or "15", in tap order until they are
	 * sorted.
	 */
	private List<String> checkDates = new ArrayList<String>();
	private OnRepeatInfoChangeListener onRepeatInfoChangeListener;
	private CheckBox checkBox;

	public RepeatMonthView(Context context) {
		this.context = context;
		screenW = ToolUtils.getScreenWidth(context);
	}

	public View getView() {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_schedule_repeat_month, null);
			GridView gridView = (GridView) view.findViewById(R.id.gridview_repeat_month);
			adapter = new RepeatMonthAdapter();
			gridView.setAdapter(adapter);
			checkBox = (CheckBox) view.findViewById(R.id.checkbox_repeat_month);
		}
		return view;
	}

	public void setOnRepeatInfoChangeListener(OnRepeatInfoChangeListener onRepeatInfoChangeListener) {
		this.onRepeatInfoChangeListener = onRepeatInfoChangeListener;
	}

	/**
	 * Example: checkDates ["15","3"] sorts to ["3","15"] and builds "3日、15日、". The trailing
	 * separator is dropped and the text is wrapped to "每月3日、15日重复". An empty selection returns an
	 * empty string.
	 */
	public String getRepeatInfo() {
		sortCheckDates();
		String info = "";
		for (String date : checkDates) {
			info += date + "日、";
		}
		if (info.endsWith("、")) {
			info = info.substring(0, info.length() - 1);
		}
		if (!TextUtils.isEmpty(info)) {
			info = "每月" + info + "重复";
		}
		return info;
	}

	/**
	 * Compares by integer value so "3" comes before "15", where a plain string sort would put "15"
	 * first. The shared list is sorted in place.
	 */
	private void sortCheckDates() {
		Collections.sort(checkDates, new Comparator<String>() {

			@Override
			public int compare(String lhs, String rhs) {
				if (Integer.valueOf(lhs) > Integer.valueOf(rhs)) {
					return 1;
				}
				if (Integer.valueOf(lhs) < Integer.valueOf(rhs)) {
					return -1;
				}
				return 0;
			}
		});
	}

	/**
	 * Uses the same order as getRepeatInfo, so ["15","3"] gives "3,15". An empty selection gives
	 * an empty string.
	 */
	public String getRepeatIds() {
		sortCheckDates();
		String info = "";
		for (String date : checkDates) {
			info += date + ",";
		}
		if (info.endsWith(",")) {
			info = info.substring(0, info.length() - 1);
		}
		return info;
	}

	public int getRepeatLast() {
		return checkBox.isChecked() ? 1 : 0;
	}

	class RepeatMonthAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// There are 35 cells. Positions 0–30 show days 1–31, and positions 31–34 are blank and
			// get no click handler.
			return 35;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			TextView textView = new TextView(context);
			textView.setGravity(Gravity.CENTER);
			// Each cell is one seventh of the screen width tall, so a 1080 px screen gives 154 px.
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, screenW / 7);
			textView.setLayoutParams(params);
			textView.setTextSize(13);
			textView.setTextColor(Color.BLACK);
			String number = position < 31 ? (position + 1) + "" : "";
			textView.setText(number);
			// A new TextView is built on every call, so the selected background is recomputed from
			// checkDates each time the adapter is notified.
			if (checkDates.contains((position + 1) + "")) {
				textView.setBackgroundResource(R.drawable.bg_schedule_repeat_month_item_selected);
			} else {
				textView.setBackgroundResource(R.drawable.bg_schedule_repeat_month_item);
			}
			if (position < 31) {
				textView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (checkDates.contains((position + 1) + "")) {
							checkDates.remove((position + 1) + "");
						} else {
							checkDates.add((position + 1) + "");
						}
						if (onRepeatInfoChangeListener != null) {
							onRepeatInfoChangeListener.onRepeatInfoChange(getRepeatInfo());
						}
						notifyDataSetChanged();
					}
				});
			} else {
				textView.setOnClickListener(null);
			}
			return textView;

		}
	}

	public void restoreRepeatInfo(String repeatIdsStr, int last) {
		checkBox.setChecked(last == 1 ? true : false);
		// Replaces the current selection with the comma-separated ids and redraws the grid if it
		// exists, then reports the resulting summary.
		String[] repeatIds = repeatIdsStr.split(",");
		checkDates.clear();
		checkDates.addAll(Arrays.asList(repeatIds));
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		//改变监听
		if (onRepeatInfoChangeListener != null) {
			onRepeatInfoChangeListener.onRepeatInfoChange(getRepeatInfo());
		}

	}
}
