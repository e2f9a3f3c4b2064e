/*
 * Turns a list of Notice items into rows of the message_item_right layout, reusing row views
 * through a ViewHolder tag. Taps on each row's action image go to
 * AnnouncementFragmentRight.ImgOnClick with that row's notice. Row state is chosen in order: draft
 * first, then send status "1", then the pinned and revoked markers. The subject is cut to twelve
 * characters, the summary to ten with the content as fallback, and the time is formatted through
 * StringUtils.
 */
package com.ixvivik.qihua.soft.announce;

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

public class AnnouncemenRightFragmentAdapter extends BaseAdapter{
	private ArrayList<Notice> list = new ArrayList<Notice>();
	private Context context;
	private DBSevice db;
	private AnnouncementFragmentRight announcementFragmentRight;
	public  void setList(ArrayList<Notice> list){
		this.list = list;
	}
	public AnnouncemenRightFragmentAdapter(ArrayList<Notice> list, Context context, DBSevice db, AnnouncementFragmentRight announcementFragmentRight) {
		this.list = list;
		this.context = context;
		this.db = db;
		this.announcementFragmentRight = announcementFragmentRight;
	}

	@Override
	public int getCount() {
		return null == list ? 0 : list.size();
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
					R.layout.message_item_right, null);
			holder.img_zhiding=(ImageView) convertView.findViewById(R.id.img_zhiding);
			holder.title_name=(TextView) convertView.findViewById(R.id.title_name);
			holder.title_content=(TextView) convertView.findViewById(R.id.title_content);
			holder.msg_tv_time=(TextView) convertView.findViewById(R.id.msg_tv_time);
			holder.draft=(ImageView) convertView.findViewById(R.id.draft);
			holder.msg_tv_luokuang=(TextView) convertView.findViewById(R.id.msg_tv_luokuang);
			holder.image_color=(ImageView) convertView.findViewById(R.id.image_color);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The listener is set on every bind, not only when the row is created, so a recycled row
		// reports the notice at its current position.
		holder.image_color.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Notice mNotice = list.get(position);
				announcementFragmentRight.ImgOnClick(mNotice);
			}
		});
		// These resets run before the branches because a recycled row may still have the draft
		// image shown or the action image hidden.
		holder.draft.setVisibility(View.GONE);
		holder.image_color.setVisibility(View.VISIBLE);
		Notice mNotice = list.get(position);
		// draftflag is a boxed value, so it is null-checked before the comparison with 1; a draft
		// hides both the pinned marker and the action image and shows only the draft image.
		if (mNotice.draftflag!=null&&mNotice.draftflag==1){
			holder.img_zhiding.setVisibility(View.GONE);
			holder.draft.setVisibility(View.VISIBLE);
			holder.image_color.setImageResource(R.drawable.draft_edit);
			holder.image_color.setVisibility(View.GONE);
		}else{
			// SendStatus "1" shows the resend image and never the pinned marker; otherwise the
			// action image shows the revoke image while Revoke is "0" and the revoked image for
			// any other value.
			if (mNotice.SendStatus.equals("1")) {
				holder.img_zhiding.setVisibility(View.GONE);
				holder.image_color.setImageResource(R.drawable.chongfa);
			}else{
				if (StringUtils.isShowTopImg(mNotice.endtoptime,mNotice.istop)) {
					holder.img_zhiding.setVisibility(View.VISIBLE);
					holder.img_zhiding.setImageResource(R.drawable.to_top);
				}else{
					holder.img_zhiding.setVisibility(View.GONE);
				}
				if (mNotice.Revoke.equals("0")) {
					holder.image_color.setImageResource(R.drawable.chehu);
				} else {
					holder.image_color.setImageResource(R.drawable.yichehu);
				}

			}
		}



		if(mNotice.Subject.length()>12){
			holder.title_name.setText(mNotice.Subject.substring(0,12)+"...");
		}else{
			holder.title_name.setText(mNotice.Subject);
		}
		if(mNotice.Summary.length()>10){
			holder.title_content.setText(mNotice.Summary.substring(0,10)+"...");
		}else{
			holder.title_content.setText(mNotice.Summary);
		}
		// When the summary is empty, the row falls back to the notice content, cut the same way at
		// ten characters.
		if(holder.title_content.getText()==null || holder.title_content.getText().length()==0){
			if(mNotice.content.length()>10){
				holder.title_content.setText(mNotice.content.substring(0,10)+"...");
			}else{
				holder.title_content.setText(mNotice.content);
			}
		}
		holder.msg_tv_time.setText(StringUtils.getNewsData(mNotice.CreateTime));

		// The sender text chosen here is replaced by the empty string right after, so the sender
		// line always ends up blank.
		UserInfor userInfor = db.getUserInfor(mNotice.sendUser);
		if(userInfor != null){
			if(userInfor.Name != null && userInfor.Name.length() > 0)
				holder.msg_tv_luokuang.setText("来自： "+subStr(userInfor.Name,5));
			else
				holder.msg_tv_luokuang.setText(mNotice.sendname);
		}else{
			holder.msg_tv_luokuang.setText(mNotice.sendname);
		}
		holder.msg_tv_luokuang.setText("");
		return convertView;
	}
	private String subStr(String str,int num){
		return (str.length() > num) ? str.substring(0, num)+"..." : str;
	}
	class ViewHolder {
		TextView title_name;
		TextView title_content;
		TextView msg_tv_time;
		TextView msg_tv_luokuang;
		ImageView img_zhiding;
		ImageView image_color;
		ImageView draft;
	}
}
