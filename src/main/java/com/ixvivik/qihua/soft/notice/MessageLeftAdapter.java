/*
 * Builds the rows of the left notice list from a caller-supplied `ArrayList` of notices, reusing
 * row views through a `ViewHolder` stored in each row's tag. Each row shows a pin icon, a
 * revoked-or-unread badge, a shortened subject and summary, a formatted time and a "from" line.
 * The sender name is looked up in `DBSevice` for every bind.
 */
package com.ixvivik.qihua.soft.notice;

import android.content.Context;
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

public class MessageLeftAdapter extends BaseAdapter
{

	private ArrayList<Notice> list = new ArrayList<Notice>();

	private Context context;
	private DBSevice db;

	public MessageLeftAdapter(ArrayList<Notice> list, Context context,
							  DBSevice db)
	{
		// The adapter keeps the caller's list reference, so the caller must call
		// `notifyDataSetChanged` after changing it.
		this.list = list;
		this.context = context;
		this.db = db;
	}

	public void setList(ArrayList<Notice> list)
	{
		this.list = list;
	}

	@Override
	public int getCount()
	{
		// A null list is shown as an empty list instead of failing.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder vh = null;
		if (convertView == null)
		{
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.message_item_left, null);
			vh.Img_Photo = (ImageView)convertView.findViewById(R.id.Img_Photo);
			vh.img_read = (ImageView)convertView.findViewById(R.id.ImgRead);
			vh.img_zhiding = (ImageView)convertView.findViewById(R.id.img_zhiding);
			vh.title_name = (TextView)convertView.findViewById(R.id.title_name);
			vh.title_content = (TextView)convertView.findViewById(R.id.title_content);
			vh.msg_tv_time = (TextView)convertView.findViewById(R.id.msg_tv_time);
			vh.msg_tv_luokuang = (TextView)convertView
					.findViewById(R.id.msg_tv_luokuang);
			convertView.setTag(vh);
		} else
		{
			// A recycled row reuses its cached views, so every branch below sets visibility
			// explicitly to clear state left by the previous notice.
			vh = (ViewHolder)convertView.getTag();
		}
		Notice notice = list.get(position);
		if (StringUtils.isShowTopImg(notice.endtoptime,notice.istop)) {
			vh.img_zhiding.setVisibility(View.VISIBLE);
			vh.img_zhiding.setImageResource(R.drawable.to_top);
		}else {
			vh.img_zhiding.setVisibility(View.GONE);
		}
		// A revoked notice (`Revoke` "1") always shows the revoked badge, whatever its read state.
		// Otherwise the badge shows only while `SeeFlag` is not "1".
		if (notice.Revoke.equals("1"))
		{
			vh.img_read.setVisibility(View.VISIBLE);
			vh.img_read.setImageResource(R.drawable.yichehu);
		}else {
			if (notice.SeeFlag.equals("1")){
				vh.img_read.setVisibility(View.GONE);
			}else {
				vh.img_read.setVisibility(View.VISIBLE);
				vh.img_read.setImageResource(R.drawable.no_read);
			}
		}

		vh.title_name.setText(subStr(notice.Subject, 10));
		vh.title_content.setText(subStr(notice.Summary, 10));
		vh.msg_tv_time.setText(StringUtils.getNewsData(notice.CreateTime));

		UserInfor userInfor = db.getUserInfor(notice.sendUser);
		// The photo view is hidden on every bind.
		vh.Img_Photo.setVisibility(View.GONE);
		String type = "";
		// Subtypes 0, 1 and 2 get a bracketed label; any other subtype gets an empty label.
		if (notice.subtype == 0){
			type = "<普通通知>";
		} else if (notice.subtype == 1){
			type = "<会议通知>";
		} else if (notice.subtype == 2){
			type = "<活动通知>";
		}
		// Prefers a non-empty `Name` from the local user record and falls back to
		// `notice.sendname` when there is no record or the name is empty. Both names are cut to 5
		// characters.
		if (userInfor != null)
		{
			if (userInfor.Name != null && userInfor.Name.length() > 0) {
				vh.msg_tv_luokuang.setText("来自： " + subStr(userInfor.Name, 5) + " " + type);
			} else {
				vh.msg_tv_luokuang.setText("来自： " + subStr(notice.sendname, 5) + " " + type);
			}
		} else
		{
			vh.msg_tv_luokuang.setText("来自： " + subStr(notice.sendname, 5) + " " + type);
		}

		return convertView;
	}

	class ViewHolder
	{
		ImageView Img_Photo;
		ImageView img_zhiding;
		ImageView img_read;
		TextView title_name;
		TextView title_content;
		TextView msg_tv_time;
		TextView msg_tv_luokuang;
	}

	/**
	 * Cuts to `length` characters and appends "...". For example, a 12-character string with
	 * length 10 becomes its first 10 characters plus "...", while a string of exactly 10 is
	 * returned unchanged. `str` must be non-null, since `length()` is called on it.
	 */
	private String subStr(String str, int length)
	{
		if (str.length() > length)
		{
			str = str.substring(0, length) + "...";
		}
		return str;
	}
}
