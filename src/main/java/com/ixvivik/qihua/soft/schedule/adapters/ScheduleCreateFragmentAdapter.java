/*
 * Binds a list of Schedule records to rows of schedule_item_left, each showing the subject, the
 * start and stop time, the created time and a deleted marker.
 */
package com.ixvivik.qihua.soft.schedule.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.Schedule;
import com.ixvivik.qihua.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ScheduleCreateFragmentAdapter  extends BaseAdapter{
	private List<Schedule> list;
	private Context context;

	public ScheduleCreateFragmentAdapter(List<Schedule> list, Context context) {
		this.list = list;
		this.context = context;
	}

	/**
	 * Only swaps the reference; the caller has to call notifyDataSetChanged for the list to
	 * redraw.
	 */
	public void setList(ArrayList<Schedule> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null?0:list.size();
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
		// The four views are inflated and looked up only for a new row; a reused row gets the same
		// holder back from its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.schedule_item_left, null);
			holder.title_name = (TextView) convertView
					.findViewById(R.id.title_name);
			holder.title_content = (TextView) convertView
					.findViewById(R.id.title_content);
			holder.msg_tv_time = (TextView) convertView
					.findViewById(R.id.msg_tv_time);
			holder.schedule_state = (TextView) convertView.findViewById(R.id.schedule_state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// StartTime and StopTime are cut to their first 16 characters; a shorter string makes
		// substring throw StringIndexOutOfBoundsException.
		Schedule schedule = list.get(position);
		String startTime = "开始时间："
				+ schedule.StartTime.substring(0, 16);
		String stopTime = "结束时间："
				+ schedule.StopTime.substring(0, 16);
		holder.title_name.setText(schedule.Subject);
		holder.title_content.setText(startTime + "," + stopTime);
		holder.msg_tv_time.setText(StringUtils.getNewsData(schedule.CreateTime));
		// RevokeFlag 1 shows the deleted label, and any other value hides it, which also resets a
		// reused row that showed it.
		if (schedule.RevokeFlag == 1) {
			holder.schedule_state.setVisibility(View.VISIBLE);
			holder.schedule_state.setText("已删除");
		}else{
			holder.schedule_state.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		TextView title_name;
		TextView title_content;
		TextView msg_tv_time;
		TextView schedule_state;
	}

}
