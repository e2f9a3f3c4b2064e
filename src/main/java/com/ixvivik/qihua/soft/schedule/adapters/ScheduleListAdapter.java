/*
 * Binds Schedule records to item_schedule_list rows showing a fixed schedule icon, the subject,
 * the start and stop times, and a line with the created time and the sender. An unread badge and a
 * revoked-state label are toggled from SeeFlag and RevokeFlag, with the revoked check run second
 * so that it can hide the badge.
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
import com.ixvivik.qihua.enty.Schedule;
import com.ixvivik.qihua.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ScheduleListAdapter extends BaseAdapter {
	private List<Schedule> list = new ArrayList<Schedule>();
	private Context context;
	public ScheduleListAdapter(Context context,List<Schedule> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Only replaces the reference; call notifyDataSetChanged to redraw.
	 */
	public void setList(List<Schedule> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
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
			holder.schedule_state = (TextView) convertView
					.findViewById(R.id.schedule_state);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Schedule schedule = list.get(position);
		holder.txtName.setText(schedule.Subject);
		// 头像设置
		holder.flow_imgHead.setImageResource(R.drawable.xx_schedule);
		// Both branches set visibility, so a reused row never keeps the badge state of its earlier
		// item.
		if (schedule.SeeFlag == 1) {
			holder.flow_no_read.setVisibility(View.GONE);
		} else {// 0 代表 未看
			holder.flow_no_read.setVisibility(View.VISIBLE);
		}
		// Must stay after the SeeFlag check: a revoked schedule hides the unread badge even when
		// SeeFlag is not 1, and swapping the two checks would let an unread badge show on revoked
		// rows.
		if (schedule.RevokeFlag == 1) {
			holder.schedule_state.setVisibility(View.VISIBLE);
			holder.flow_no_read.setVisibility(View.GONE);
		}else{
			holder.schedule_state.setVisibility(View.GONE);
		}
		// Both times keep their first 16 characters, and a shorter value makes substring throw.
		// The two parts are joined directly, with the second label starting with a full-width
		// comma.
		String startTime = "开始时间"
		+ schedule.StartTime.substring(0, 16);
		String stopTime = "，结束时间"
		+ schedule.StopTime.substring(0, 16);
		holder.flow_content.setText(startTime+ stopTime);
		holder.flow_time.setText(StringUtils.getNewsData(schedule.CreateTime)+"   来自："+schedule.SendName);

		return convertView;
	}

	class ViewHolder {
		ImageView flow_imgHead;
		TextView txtName;
		TextView flow_content;
		TextView flow_time;
		ImageView flow_no_read;
		TextView schedule_state;
	}

}
