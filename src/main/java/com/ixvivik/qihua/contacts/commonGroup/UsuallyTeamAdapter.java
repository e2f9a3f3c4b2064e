/*
 * Binds a list of common groups to rows that each show a cycling icon and the group name with its
 * member count, and tapping a row opens GroupInfo with that group. The list is set through
 * setArrayList, and getCount, getView and the click handler read that field directly.
 */
package com.ixvivik.qihua.contacts.commonGroup;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.ComGroup;
import com.ixvivik.qihua.jni.QihuaJni;

import java.util.ArrayList;

public class UsuallyTeamAdapter extends BaseAdapter {
	private ArrayList<ComGroup> arrayList;
	private QihuaJni jni;
	private FragmentActivity fragmentActivity;

	/**
	 * Replaces the reference without notifying; the caller must call notifyDataSetChanged
	 * afterwards.
	 */
	public void setArrayList(ArrayList<ComGroup> arrayList) {
		this.arrayList = arrayList;
	}

	public UsuallyTeamAdapter(QihuaJni jni, FragmentActivity fragmentAct) {
		this.jni = jni;
		fragmentActivity = fragmentAct;
	}

	@Override
	public int getCount() {
		// A null list shows as empty, so getItem and getView are not reached for it.
		if (arrayList == null) {
			return 0;
		}
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHold hodleView;
		if (convertView == null) {
			hodleView = new ViewHold();
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.message_list_adapter3, parent, false);
            hodleView.imgIcon = (ImageView) convertView.findViewById(R.id.imgHead);
			hodleView.txtName = (TextView) convertView
					.findViewById(R.id.txtName);

			convertView.setTag(hodleView);
		} else {
			hodleView = (ViewHold) convertView.getTag();
		}

		// The icon follows the row position, not the group: position 7 gives 7 % 6 = 1, which is
		// contact_icon2.
		switch (position % 6) {
		case 0:
			hodleView.imgIcon.setImageResource(R.drawable.contact_icon1);
			break;
		case 1:
            hodleView.imgIcon.setImageResource(R.drawable.contact_icon2);
			break;
		case 2:
            hodleView.imgIcon.setImageResource(R.drawable.contact_icon3);
			break;
		case 3:
            hodleView.imgIcon.setImageResource(R.drawable.contact_icon4);
			break;
		case 4:
            hodleView.imgIcon.setImageResource(R.drawable.contact_icon5);
			break;
		case 5:
            hodleView.imgIcon.setImageResource(R.drawable.contact_icon6);
			break;
		}
		ComGroup comGroup = arrayList.get(position);
		// Requires GroupMembers to be non-null; a group with three members shows as "name( 3 )".
		hodleView.txtName.setText(comGroup.Groupname + "( "
				+ comGroup.GroupMembers.size() + " )");
		// The listener is set again on each bind so a recycled row opens the group now at its
		// position, read from arrayList at click time.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ComGroup comGroup = arrayList.get(position);
				Intent intent = new Intent(fragmentActivity, GroupInfo.class);
				intent.putExtra("ComGroup", comGroup);
				fragmentActivity.startActivity(intent);
			}
		});
		return convertView;
	}

	public class ViewHold {
		public ImageView imgIcon;
		public TextView txtName;
	}

}
