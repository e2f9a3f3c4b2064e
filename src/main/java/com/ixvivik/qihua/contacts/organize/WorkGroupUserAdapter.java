/*
 * Binds a list of users to rows in a ListView. Each row shows a round avatar, a name, a subtitle
 * and a call button. The call button opens one shared call popup for that row's user. The button
 * is hidden when the row is the logged-in account.
 */
package com.ixvivik.qihua.contacts.organize;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.view.GlideCircleTransform;
import com.ixvivik.qihua.view.MakeCallPopupWindow;

import java.util.ArrayList;

public class WorkGroupUserAdapter extends BaseAdapter {

	private ArrayList<UserInfor> userInfors = new ArrayList<UserInfor>();
	private DBSevice dbSevice;

	private Context context;
	private MakeCallPopupWindow makeCallPopupWindow;

	public WorkGroupUserAdapter(Context context, ArrayList<UserInfor> _departments, DBSevice _dbSevice) {
		this.userInfors = _departments;
		this.dbSevice = _dbSevice;
		this.context = context;
		// One popup is built per adapter and shared by every row.
		makeCallPopupWindow = new MakeCallPopupWindow(context, QihuaJni.getInstance(QIhuaAPP.getInstance()));
	}

	public int getCount() {
		return userInfors == null ? 0 : userInfors.size();
	}

	/**
	 * Returns the position itself, not the UserInfor, so callers must index the list they passed
	 * in.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int id) {
		return id;
	}

	/**
	 * Uses the view-holder pattern. Inflated rows keep their child views in a tag, and recycled
	 * rows reuse them. This is why every field below is set again on each bind.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHold vh = null;
		if (convertView == null) {
			vh = new ViewHold();
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.qihua_group_user_item, parent, false);
			vh.imgIcon = (ImageView) view.findViewById(R.id.imgHead);
			vh.txtContent = (TextView) view.findViewById(R.id.txtContet);
			vh.txtName = (TextView) view.findViewById(R.id.txtName);
			vh.phoneCall = (ImageView) view.findViewById(R.id.imgCall);
			vh.txtpost = (TextView) view.findViewById(R.id.txtpost);
			view.setTag(vh);
		} else {
			vh = (ViewHold) convertView.getTag();
		}

		// The listener is replaced on every bind because a recycled row would otherwise open the
		// popup for the user it showed before.
		vh.phoneCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				makeCallPopupWindow.showMakeCallPopup(v, userInfors.get(position));
			}
		});

		// The avatar URL is the server prefix chosen for the icon path followed by the path
		// itself, drawn round with the default icon while loading.
		Glide.with( QIhuaAPP.getInstance()).load(QIhuaAPP.getSeverUrl(userInfors.get(position).user_icon)+userInfors.get(position).user_icon).placeholder(R.drawable.moren_icon).transform(new GlideCircleTransform(QIhuaAPP.getInstance())).into(vh.imgIcon);
		// Users with a nonzero deptid show their job; deptid 0 falls back to the Position field.
		if (userInfors.get(position).deptid!=0){
			vh.txtContent.setText(userInfors.get(position).job);
		}else{
			vh.txtContent.setText(userInfors.get(position).Position);
		}
		vh.txtpost.setText("");
		vh.txtName.setText(userInfors.get(position).Name);
		vh.phoneCall.setTag(position);
		// Compares the row's account with the logged-in account, so users cannot call themselves;
		// Account must be non-null here.
		if (userInfors.get(position).Account.equals(QIhuaAPP.getUserAccount(QIhuaAPP.getInstance())))
			vh.phoneCall.setVisibility(View.GONE);
		else
			vh.phoneCall.setVisibility(View.VISIBLE);

		return view;
	}

	class ViewHold {
		public ImageView imgIcon;
		public TextView txtContent;
		public TextView txtName;
		public ImageView phoneCall;
		public TextView txtpost;
	}

}
