/*
 * Binds survey notices to rows of survey_item and reuses rows through a ViewHolder. Each row shows
 * the subject, a formatted creation time, a sender line and a status icon: the revoked image, the
 * unread icon, or nothing once read. The sender name is looked up in the database on every bind.
 */
package com.ixvivik.qihua.soft.survey;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.utils.StringUtils;

import java.util.ArrayList;

public class SurveyofMoreActivityAdapter extends BaseAdapter {

	private ArrayList<Notice> list;
	private Context context;
	private DBSevice db;

	public SurveyofMoreActivityAdapter(ArrayList<Notice> list,Context context,DBSevice db) {
		this.list = list;
		this.context = context;
		this.db = db;
	}

	/**
	 * Replaces the backing list and redraws. The activity passes the same object it indexes for
	 * clicks.
	 */
	public void setList(ArrayList<Notice> list) {
		this.list = list;
		this.notifyDataSetChanged();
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
			convertView = LayoutInflater.from(this.context).inflate(R.layout.survey_item, null);
			holder.img_read = (ImageView) convertView.findViewById(R.id.ImgRead);
			holder.ImgNotRead = (ImageView) convertView.findViewById(R.id.ImgNotRead);
			// Keeps the layout's original unread drawable, because a recycled row may have been
			// switched to the revoked image and must get the unread icon back.
			holder.unreadIcon = holder.ImgNotRead.getDrawable();
			holder.title_name = (TextView) convertView.findViewById(R.id.title_name);
			holder.msg_tv_time = (TextView) convertView.findViewById(R.id.msg_tv_time);
			holder.msg_tv_luokuang = (TextView) convertView.findViewById(R.id.msg_tv_luokuang);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
	
		Notice mmember = list.get(position);
				
		holder.img_read.setVisibility(View.GONE);
		
		// Revoke "1" takes precedence over the read state. Otherwise SeeFlag "1" hides the icon
		// and any other value shows the unread icon.
		if(mmember.Revoke.equals("1")){
            holder.ImgNotRead.setVisibility(View.VISIBLE);
            holder.ImgNotRead.setImageResource(R.drawable.yichehu);
		}else{
    		if(mmember.SeeFlag.equals("1")){
    			holder.ImgNotRead.setVisibility(View.GONE);
    		}else{
    			holder.ImgNotRead.setVisibility(View.VISIBLE);
    			holder.ImgNotRead.setImageDrawable(holder.unreadIcon);
    		}
		}

		
		holder.title_name.setText(mmember.Subject);

		String timeString = StringUtils.getNewsData(mmember.CreateTime);
		holder.msg_tv_time.setText(timeString);
		
		
	    // Prefers the non-empty Name of the matching user record. It falls back to the notice's
	    // sendname when there is no record or its name is empty.
	    UserInfor	userInfor = db.getUserInfor(mmember.sendUser);
	    if(userInfor != null){
	    	if(userInfor.Name != null&&userInfor.Name.length()>0){
				holder.msg_tv_luokuang.setText("来自： "+userInfor.Name);
			}else{
				holder.msg_tv_luokuang.setText("来自： "+mmember.sendname);
			}
	    }else{
			holder.msg_tv_luokuang.setText("来自： "+mmember.sendname);
		}
		return convertView;
	}

	
	class ViewHolder {

		ImageView img_read,ImgNotRead;
		Drawable unreadIcon;
		TextView title_name,msg_tv_time,msg_tv_luokuang;
	}

}
