/*
 * Binds ScheduleRemind records to the same item_schedule_list layout used for schedules, with a
 * reminder icon, the subject, the start and stop times, and a line built from the remind time and
 * the sender. Only the unread badge is toggled, from SeeFlag; the layout's schedule_state view is
 * never looked up or changed here.
 */
package com.ixvivik.qihua.soft.schedule.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.ScheduleRemind;
import com.ixvivik.qihua.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ScheduleRemindListAdapter extends BaseAdapter {
	private List<ScheduleRemind> list = new ArrayList<ScheduleRemind>();
	private Context context;
	public ScheduleRemindListAdapter(Context context,List<ScheduleRemind> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Only replaces the reference; call notifyDataSetChanged to redraw.
	 */
	public void setList(List<ScheduleRemind> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// list must not be null, since there is no null guard here as there is in the fragment
		// adapters.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();	
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_schedule_list, null);
			holder.flow_imgHead = (ImageView) convertView
					.findViewById(R.id.flow_imgHead);
			holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
			holder.flow_content = (TextView) convertView
					.findViewById(R.id.flow_content);
			holder.flow_time = (TextView) convertView
					.findViewById(R.id.flow_time);
			holder.flow_no_read = (ImageView) convertView
					.findViewById(R.id.flow_no_read);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ScheduleRemind schedule = list.get(position);
		holder.txtName.setText(schedule.Subject);
		// 头像设置
		holder.flow_imgHead.setImageResource(R.drawable.xx_schedule_remind);
		// SeeFlag 1 hides the unread badge and any other value shows it; setting it both ways
		// resets reused rows.
		if (schedule.SeeFlag == 1) {
			holder.flow_no_read.setVisibility(View.GONE);
		} else {// 0 代表 未看
			holder.flow_no_read.setVisibility(View.VISIBLE);
		}
		// StartTime and StopTime must have at least 16 characters, or substring throws.
		String startTime = "开始时间"
		+ schedule.StartTime.substring(0, 16);
		String stopTime = "，结束时间"
		+ schedule.StopTime.substring(0, 16);
		holder.flow_content.setText(startTime+ stopTime);
		// Uses RemindTime, not CreateTime, for the time shown before the sender name.
		holder.flow_time.setText(StringUtils.getNewsData(schedule.RemindTime)+"   来自："+schedule.SendName);
		return convertView;
	}

	class ViewHolder {
		ImageView flow_imgHead;
		TextView txtName;
		TextView flow_content;
		TextView flow_time;
		ImageView flow_no_read;
	}

}
