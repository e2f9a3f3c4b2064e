/*
 * Turns a list of Notice items into rows of the message_item_left layout, reusing recycled row
 * views through a ViewHolder stored as the view's tag. Each row shows a pinned marker, a revoked
 * or unread marker, the subject and summary cut to ten characters, a formatted time, and a sender
 * line resolved through the DBSevice lookup. setList only swaps the list reference and does not
 * call notifyDataSetChanged.
 */
package com.ixvivik.qihua.soft.announce;

import android.content.Context;
import android.text.TextUtils;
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

public class AnnouncemenLeftFragmentAdapter extends BaseAdapter{

	private ArrayList<Notice> list;

	private Context context;
	private DBSevice db;
	public AnnouncemenLeftFragmentAdapter(ArrayList<Notice> list, Context context, DBSevice db) {
		this.list=list;
		this.context = context;
		this.db=db;
	}
	public  void setList(ArrayList<Notice> list){
		this.list = list;
	}
	@Override
	public int getCount() {
		// A null list is reported as zero rows.
		return null == list ? 0:list.size();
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
		ViewHolder holder = null;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.message_item_left, null);
			holder.Img_Photo = (ImageView) convertView.findViewById(R.id.Img_Photo);
			holder.img_read=(ImageView) convertView.findViewById(R.id.ImgRead);
			holder.img_zhiding=(ImageView) convertView.findViewById(R.id.img_zhiding);
			holder.title_name=(TextView) convertView.findViewById(R.id.title_name);
			holder.title_content=(TextView) convertView.findViewById(R.id.title_content);
			holder.msg_tv_time=(TextView) convertView.findViewById(R.id.msg_tv_time);
			holder.msg_tv_luokuang=(TextView) convertView.findViewById(R.id.msg_tv_luokuang);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Notice mNotice = list.get(position);
		// Each marker branch sets visibility both ways because a recycled row may still show the
		// previous notice's state.
		if (StringUtils.isShowTopImg(mNotice.endtoptime, mNotice.istop)){
			holder.img_zhiding.setVisibility(View.VISIBLE);
			holder.img_zhiding.setImageResource(R.drawable.to_top);
		}else{
			holder.img_zhiding.setVisibility(View.GONE);
		}

		// A revoked notice shows the revoked image whatever its read flag; otherwise SeeFlag "1"
		// hides the marker and any other value shows the unread image.
		if (mNotice.Revoke.equals("1")) {
			holder.img_read.setVisibility(View.VISIBLE);
			holder.img_read.setImageResource(R.drawable.yichehu);
		} else if (mNotice.SeeFlag.equals("1")) {
			holder.img_read.setVisibility(View.GONE);
		}else{
			holder.img_read.setVisibility(View.VISIBLE);
			holder.img_read.setImageResource(R.drawable.no_read);
		}

		// Text longer than ten characters keeps the first ten plus "...", so the twelve-character
		// subject "ABCDEFGHIJKL" shows as "ABCDEFGHIJ...".
		if(mNotice.Subject.length()>10){
			holder.title_name.setText(mNotice.Subject.substring(0,10)+"...");
		}else{
			holder.title_name.setText(mNotice.Subject);
		}
		if(mNotice.Summary.length()>10){
			holder.title_content.setText(mNotice.Summary.substring(0,10)+"...");
		}else{
			holder.title_content.setText(mNotice.Summary);
		}
		holder.msg_tv_time.setText(StringUtils.getNewsData(mNotice.CreateTime));

		UserInfor userInfor = db.getUserInfor(mNotice.sendUser);
		// The photo view is hidden on every row.
		holder.Img_Photo.setVisibility(View.GONE);

		// The stored user's name, cut to five characters by subStr, is used when present; with no
		// stored user or an empty name, the notice's own sendname is shown.
		if(userInfor != null){
			if(!TextUtils.isEmpty(userInfor.Name)) {
				holder.msg_tv_luokuang.setText("来自： " + subStr(userInfor.Name, 5));
			}else{
				holder.msg_tv_luokuang.setText("来自： " + mNotice.sendname);
			}
		}else{
			holder.msg_tv_luokuang.setText("来自： " + mNotice.sendname);
		}
		return convertView;
	}

	private String subStr(String str,int num){
		return (str.length() > num) ? str.substring(0, num)+"..." : str;
	}
	class ViewHolder {
		ImageView Img_Photo;
		ImageView img_read;
		ImageView img_zhiding;
		TextView title_name;
		TextView title_content;
		TextView msg_tv_time;
		TextView msg_tv_luokuang;
	}
}
