/*
 * Builds and shows a drop-down PopupWindow that lists ConfNoticeType entries below an anchor view.
 * Picking an entry writes its typeName into a TextView supplied by the caller, stores its typeId
 * as the selected id, and passes the position to an optional listener. The window and adapter are
 * created on the first show and reused after that, so later calls only swap the adapter's list.
 * releaseMeetingTypeWindow dismisses the window and drops it, so the next show builds a new one.
 */
package com.ixvivik.qihua.soft.meetingManager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.ConfNoticeType;

import java.util.ArrayList;
import java.util.List;

public class MeetingNoticeUtils {
	/**
	 * Static, so one value is shared by every instance across the process rather than held per
	 * helper.
	 */
	public static boolean isAddMinute = false;
	/**
	 * Updated from the clicked item's typeId; callers can also preset it through
	 * setSelectedTypeId.
	 */
	private int selectedTypeId = 0;
	private OnPopItemSelectedListener onPopItemSelectedListener;
	private PopupWindow meetingTypeWindow;
	private SpinnerAdapter spinnerAdapter;
	private Context context;

	public MeetingNoticeUtils(Context context) {
		this.context = context;
	}

	public void setOnPopItemSelectedListener(OnPopItemSelectedListener onPopItemSelectedListener) {
		this.onPopItemSelectedListener = onPopItemSelectedListener;
	}

	public void showMeetingTypePop(View view, final TextView textView, final List<ConfNoticeType> data) {
		// A list with zero or one entry opens nothing, so a single option never gets a drop-down.
		if (data == null || data.size() <= 1) {
			return;
		}
		// On reuse only the list changes: the click listener still writes to the TextView captured
		// on the first call, and width and height keep their first-call values.
		if (meetingTypeWindow != null) {
			spinnerAdapter.  setData(data);
			meetingTypeWindow.showAsDropDown(view, 0, 2);
		} else {
			meetingTypeWindow = new PopupWindow();
			View contentView = LayoutInflater.from(context).inflate(R.layout.qihua_spinner_popup, null);
			ListView listView = (ListView) contentView.findViewById(R.id.spinner_list);
			spinnerAdapter = new SpinnerAdapter(data);
			listView.setAdapter(spinnerAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					meetingTypeWindow.dismiss();
					// Reads through spinnerAdapter rather than the captured list, so it reflects
					// the latest setData.
					ConfNoticeType item = (ConfNoticeType) spinnerAdapter.getItem(position);
					textView.setText(item.typeName);
					selectedTypeId = item.typeId;
					if (onPopItemSelectedListener != null) {
						onPopItemSelectedListener.selectItem(position);
					}
				}
			});
			meetingTypeWindow.setContentView(contentView);
			meetingTypeWindow.setAnimationStyle(android.R.style.Animation_Dialog);
			meetingTypeWindow.setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));
			meetingTypeWindow.setWidth(view.getWidth());
			// With more than four items the height is set to the anchor's width, which caps the
			// popup's height; with four or fewer the list wraps its content.
			if (data.size() > 4) {
				meetingTypeWindow.setHeight(view.getWidth());
			} else {
				meetingTypeWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			// Focusable and outside-touchable with a background set lets a tap outside the popup
			// or the back key dismiss it.
			meetingTypeWindow.setFocusable(true);
			meetingTypeWindow.setTouchable(true);
			meetingTypeWindow.setOutsideTouchable(true);
			meetingTypeWindow.showAsDropDown(view, 0, 2);
		}

	}

	class SpinnerAdapter extends BaseAdapter {
		private List<ConfNoticeType> data = new ArrayList<ConfNoticeType>();

		public SpinnerAdapter(List<ConfNoticeType> data) {
			this.data = data;
		}

		@Override
		public int getCount() {
			// A null list gives zero rows instead of throwing.
			return data == null ? 0 : data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates a row only when no recycled view is given, and caches its TextView in the
			// tag so recycled rows skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.qihua_spinner_pop_item, null);
				holder.textView = (TextView) convertView.findViewById(R.id.spinner_pop_item_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.textView.setText(data.get(position).typeName);
			return convertView;
		}

		class ViewHolder {
			TextView textView;
		}
		public void setData(List<ConfNoticeType> data) {
			this.data = data;
			notifyDataSetChanged();
		}
	}

	/**
	 * 点击选择项回调接口
	 */
	interface OnPopItemSelectedListener {
		void selectItem(int selectedItem);
	}

	public int getSelectedTypeId() {
		return selectedTypeId;
	}

	public void setSelectedTypeId(int selectedTypeId) {
		this.selectedTypeId = selectedTypeId;
	}

	public void releaseMeetingTypeWindow() {
		if (meetingTypeWindow != null) {
			meetingTypeWindow.dismiss();
			// Nulling the field makes the next showMeetingTypePop rebuild the window and adapter,
			// picking up the current anchor width.
			meetingTypeWindow = null;
		}
	}

}
