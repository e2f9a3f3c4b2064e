/*
 * Shows a list of reminder option labels as a single-choice list in which the whole row, not the
 * check box, takes the tap. The selected label is kept in checkTag; each tap stores the row's
 * label and calls notifyDataSetChanged, so every row's check box is rebound from it. The last row
 * is special: only it shows its time view, that view is remembered in textView during binding, and
 * tapping that row hands the view to the onLisenerTime callback before the selection changes.
 */
package com.ixvivik.qihua.soft.schedule.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixvivik.qihua.R;

import java.util.ArrayList;

public class RemindViewAdapter extends BaseAdapter {
	private ArrayList<String> list = new ArrayList<String>();
	private Context context;
	/**
	 * Time view of the last row, replaced each time that row is bound in getView; null until the
	 * last row has been bound once.
	 */
	private TextView textView;
	private onLisenerTime onLisenerTime;
	/**
	 * Label of the selected row; a row is checked when its label equals this ignoring case, so
	 * duplicate labels would all show checked together.
	 */
	String checkTag = "";

	public RemindViewAdapter(ArrayList<String> list, Context context,onLisenerTime onLisenerTime) {
		this.list = list;
		this.context = context;
		this.onLisenerTime=onLisenerTime;
	}

	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	public TextView getTextView() {
		return textView;
	}

	public String getCheckTag() {
		return checkTag;
	}

	public void setList(ArrayList<String> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
		
			convertView = LayoutInflater.from(context).inflate(R.layout.remind_view_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.tvname);
			holder.tvtime = (TextView) convertView.findViewById(R.id.tvtime);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.Check1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(list.get(position));
		// only the last item shows the custom time field
		if(position==getCount()-1){
			holder.tvtime.setVisibility(View.VISIBLE);
			textView= holder.tvtime;
		}else{
		holder.tvtime.setVisibility(View.GONE);
		}
		holder.checkBox.setChecked(checkTag.equalsIgnoreCase(list.get(position)));
		// The check box only displays state; taps go to the row listener set below.
		holder.checkBox.setClickable(false);
		holder.checkBox.setTag(list.get(position));
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (position == getCount() - 1) {
					onLisenerTime.checkTime(textView);
				} 
				checkTag = list.get(position);
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView name;
		CheckBox checkBox;
		TextView tvtime;
	}
	
	public interface onLisenerTime{
		void checkTime(TextView textView);
	}

}
