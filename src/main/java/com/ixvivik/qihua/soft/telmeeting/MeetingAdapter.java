/*
 * Fills rows of a meeting list: each row shows a re-enter label for meetings whose EndFlag is 0,
 * up to four participant avatars, the creation time and the subject. Rows reuse their views
 * through a HoldView kept as the view's tag. The number of participants picks the avatar layout:
 * four or more show the four-image grid, three hide the fourth image, and fewer show the two
 * relative layouts instead. Avatars come from local user records and load through Glide with a
 * circular transform.
 */
package com.ixvivik.qihua.soft.telmeeting;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.Meeting;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.GlideCircleTransform;

import java.util.ArrayList;

@SuppressLint("SimpleDateFormat")
public class MeetingAdapter extends BaseAdapter {
	private ArrayList<Meeting> meetings;
	private DBSevice dbservice;
	/**
	 * Swaps the list reference only; the caller must refresh the view.
	 */
	public void setMeetings(ArrayList<Meeting> meetings)
	{
		this.meetings = meetings;
	}
	
	public MeetingAdapter(ArrayList<Meeting> meetings, DBSevice dbservice)  
    {  
        this.meetings = meetings;  
        this.dbservice = dbservice;
    }
	@Override
	public int getCount() {
		return meetings.size();
	}

	@Override
	public Object getItem(int position) {
		return meetings.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The first time a row is built, its child views are looked up once and stored in the tag;
		// reused rows read them back.
		HoldView hold = null;
		if (convertView == null) 
		{
			hold = new HoldView();
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			convertView = inflater.inflate(R.layout.meeting_adapter, null);
			hold.topRel = (RelativeLayout)convertView.findViewById(R.id.meeting_adapter_topRel_1);
			hold.bottomRel = (RelativeLayout)convertView.findViewById(R.id.meeting_adapter_bottomRel_1);
			hold.topLinear = (LinearLayout)convertView.findViewById(R.id.meeting_adapter_topLinear);
			hold.img01 = (ImageView)convertView.findViewById(R.id.imgHead01);
			hold.img02 = (ImageView)convertView.findViewById(R.id.imgHead02);
			hold.img03 = (ImageView)convertView.findViewById(R.id.imgHead03);
			hold.img04 = (ImageView)convertView.findViewById(R.id.imgHead04);
			hold.Time = (TextView)convertView.findViewById(R.id.meeting_adapter_Time);
			hold.Content = (TextView)convertView.findViewById(R.id.Content);
			hold.againText = (TextView) convertView.findViewById(R.id.meeting_againInto);
			convertView.setTag(hold);
		}else {
			hold = (HoldView)convertView.getTag();
		}
		if (meetings.get(position).EndFlag == 0){
			hold.againText.setVisibility(View.VISIBLE);
		}else{
			hold.againText.setVisibility(View.GONE);
		}
		// For isincompany 0, the avatar comes from the local user record: with no record it shows
		// the default icon, otherwise Glide loads the server URL joined with user_icon, cropped to
		// a circle. Any other value shows the default icon.
		if(meetings.get(position).Accounts.size() >= 1){
			if (meetings.get(position).Accounts.get(0).isincompany == 0){
				UserInfor infor = dbservice.getUserInfor(meetings.get(position).Accounts.get(0).Account);
				if (infor == null) {
					hold.img01.setImageResource(R.drawable.moren_icon);
				} else {
				Glide.with(QIhuaAPP.getInstance())
						.load(QIhuaAPP.getSeverUrl(infor.user_icon)+infor.user_icon)
						.transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
						.placeholder(R.drawable.moren_icon)
						.into(hold.img01);
				}
			}else {
				hold.img01.setImageResource(R.drawable.moren_icon);
			}

		} 
		if(meetings.get(position).Accounts.size() >= 2) 
		{
			if (meetings.get(position).Accounts.get(1).isincompany == 0){
				UserInfor infor = dbservice.getUserInfor(meetings.get(position).Accounts.get(1).Account);
				if (infor == null) {
					hold.img02.setImageResource(R.drawable.moren_icon);
				} else {
				Glide.with(QIhuaAPP.getInstance())
						.load(QIhuaAPP.getSeverUrl(infor.user_icon)+infor.user_icon)
						.transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
						.placeholder(R.drawable.moren_icon)
						.into(hold.img02);
				}
			}else {
				hold.img02.setImageResource(R.drawable.moren_icon);
			}
		}
		// Recycled rows keep their old visibility, so each layout branch sets every container
		// again. Accounts after the fourth are not shown.
		if(meetings.get(position).Accounts.size() >= 4) 
		{
			hold.topLinear.setVisibility(View.VISIBLE);
			hold.img04.setVisibility(View.VISIBLE);
			hold.topRel.setVisibility(View.GONE);
			hold.bottomRel.setVisibility(View.GONE);
			if (meetings.get(position).Accounts.get(2).isincompany == 0){
				UserInfor infor = dbservice.getUserInfor(meetings.get(position).Accounts.get(2).Account);
				if (infor == null) {
					hold.img03.setImageResource(R.drawable.moren_icon);
				} else {
				Glide.with(QIhuaAPP.getInstance())
						.load(QIhuaAPP.getSeverUrl(infor.user_icon)+infor.user_icon)
						.transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
						.placeholder(R.drawable.moren_icon)
						.into(hold.img03);
				}
			}else {
				hold.img03.setImageResource(R.drawable.moren_icon);
			}

			if (meetings.get(position).Accounts.get(3).isincompany == 0){
				UserInfor infor = dbservice.getUserInfor(meetings.get(position).Accounts.get(3).Account);
				if (infor == null) {
					hold.img04.setImageResource(R.drawable.moren_icon);
				} else {
				Glide.with(QIhuaAPP.getInstance())
						.load(QIhuaAPP.getSeverUrl(infor.user_icon)+infor.user_icon)
						.transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
						.placeholder(R.drawable.moren_icon)
						.into(hold.img04);
				}
			}else {
				hold.img04.setImageResource(R.drawable.moren_icon);
			}

		} 
		else if(meetings.get(position).Accounts.size() == 3)
		{
			hold.topLinear.setVisibility(View.VISIBLE);
			hold.topRel.setVisibility(View.GONE);
			hold.bottomRel.setVisibility(View.GONE);
			hold.img04.setVisibility(View.GONE);

			if (meetings.get(position).Accounts.get(2).isincompany == 0){
				UserInfor infor = dbservice.getUserInfor(meetings.get(position).Accounts.get(2).Account);
				if (infor == null) {
					hold.img03.setImageResource(R.drawable.moren_icon);
				} else {
				Glide.with(QIhuaAPP.getInstance())
						.load(QIhuaAPP.getSeverUrl(infor.user_icon)+infor.user_icon)
						.transform(new GlideCircleTransform(QIhuaAPP.getInstance()))
						.placeholder(R.drawable.moren_icon)
						.into(hold.img03);
				}
			}else {
				hold.img03.setImageResource(R.drawable.moren_icon);
			}
		} else {
			hold.topRel.setVisibility(View.VISIBLE);
			hold.bottomRel.setVisibility(View.VISIBLE);
			hold.topLinear.setVisibility(View.GONE);
		}
		// The creation time is formatted by StringUtils.getNewsData.
		hold.Time.setText(StringUtils.getNewsData(meetings.get(position).CreateTime));
		hold.Content.setText(meetings.get(position).Subject);
		return convertView;
	}
	
	
/**
 * Holds a row's child views so that getView does not look them up again.
 */
public class HoldView
{
	public RelativeLayout topRel;
	public RelativeLayout bottomRel;
	public LinearLayout topLinear;
	public ImageView img01;
	public ImageView img02;
	public ImageView img03;
	public ImageView img04;
	public TextView Time;
	public TextView Content;
	public TextView againText;//再次进入会议
}
}
