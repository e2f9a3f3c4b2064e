/*
 * Shows each ChatGroup as a row with its Groupname and its images in a ChatGroupView, reusing
 * recycled rows through a ViewHold tag.
 */
package com.ixvivik.qihua.contacts;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.ChatGroup;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.view.ChatGroupView;

import java.util.ArrayList;

public class PersonChatGroupAdapter extends BaseAdapter {
	ArrayList<ChatGroup> arrayList;
	public class ViewHold{
		 public TextView txtName;
		 public ChatGroupView imgIcon;
	}
	
	
	
	public PersonChatGroupAdapter(ArrayList<ChatGroup> arrayList,QihuaJni mQihuaJni) {
		super();
		// Holds the caller's list itself, so the caller can change it and call
		// notifyDataSetChanged to refresh.
		this.arrayList = arrayList;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty.
		return arrayList==null ? 0 : arrayList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return arrayList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		ViewHold holder=null;
		// Only a new row is inflated and gets its two child views cached; a recycled row takes its
		// holder back from the tag.
		if (view==null) {
			holder=new ViewHold();
			LayoutInflater inflater=LayoutInflater.from(arg2.getContext());
			view=inflater.inflate(R.layout.message_list_adapter2, arg2,false);
			holder.txtName=(TextView) view.findViewById(R.id.txtName);
			holder.imgIcon=(ChatGroupView) view.findViewById(R.id.view_head);
			view.setTag(holder);
		}else {
			holder=(ViewHold) view.getTag();
		}
		ChatGroup chatGroup=arrayList.get(position);
		holder.txtName.setText(chatGroup.Groupname);
		holder.imgIcon.setUrls(chatGroup.images);
		return view;
	}

}
