/*
 * Shows the call history list and reloads it whenever the fragment resumes or its page is
 * selected. initData reads a copy of the call list from mdbSevice on a new thread, then posts a
 * Runnable to mHandler that refills the shared data list and binds the adapter. The adapter is
 * built once around that same data list, so taps, deletes and refreshes all index into one list. A
 * tap opens the user profile for rows that have userInfor. A long press asks for confirmation,
 * then removes the row from storage and from data.
 */
package com.ixvivik.qihua.contacts.CallRecord;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseFragment;
import com.ixvivik.qihua.contacts.ContactPageChangeListener;
import com.ixvivik.qihua.enty.Call;
import com.ixvivik.qihua.setting.userinfo.UserInforAcitvity;
import com.ixvivik.qihua.tools.UIAlertView;

import java.util.ArrayList;

public class CallRecordFragment  extends BaseFragment implements ContactPageChangeListener {
	private ListView listView;
	private ArrayList<Call> data=new ArrayList<Call>();
	private CallRecordFragmentAdapter adapter;


	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view= inflater.inflate(R.layout.activity_recent,null,false);
		listView= (ListView) view.findViewById(R.id.lv_recent);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows whose Call has no userInfor have no profile to open, so the tap does
				// nothing.
				if(data.get(position).userInfor==null){
					return;
				}
				Intent intent=new Intent(getActivity(), UserInforAcitvity.class);
				intent.putExtra("User", data.get(position).userInfor);
				startActivity(intent);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				new UIAlertView().show("删除", "您确定要删除吗？", "取消",
						"确定", new UIAlertView.AlertCallBack() {
							@Override
							public void onCallBack(boolean isPositive) {
								if (isPositive) {
									// Storage is deleted by calluser first, then the same position
									// is dropped from data; setList receives the list the adapter
									// already holds, so it only notifies the ListView.
									mdbSevice.DeleteCallphone(data.get(position).calluser);
									data.remove(position);
									adapter.setList(data);
								}
							}
						}, getActivity());
				return true;
			}
		});
		return view;
	}

	public void UpateFragment(Context context) {
		initData();

	}

	@Override
	public void onResume() {
		super.onResume();
		initData();
	}

	private void initData(){
		// Skips the reload while detached, since the adapter is created with getActivity() as its
		// context.
		if(getActivity()==null)
			return;
		new Thread(){
			@Override
			public void run() {
				super.run();
				// The fetch runs on this worker thread; a null copy leaves the current rows
				// untouched in the posted Runnable.
				final ArrayList<Call> tempList=mdbSevice.dataGetCallListCopy();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if(tempList!=null){
							data.clear();
							data.addAll(tempList);
						}
						// Created only on the first load and keeps a reference to data, so later
						// refreshes reuse the same adapter and list.
						if(adapter==null){
							adapter=new CallRecordFragmentAdapter(data,getActivity());
						}
						listView.setAdapter(adapter);
						adapter.setList(data);
					}
				});
			}
		}.start();
	}
	@Override
	public void onPageSelected() {
		// Selecting this page in the contacts pager triggers the same reload as onResume.
		UpateFragment(getActivity());
	}
}
