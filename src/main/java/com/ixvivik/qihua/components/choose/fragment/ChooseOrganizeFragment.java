/*
 * Shows the organisation tree in a list whose selections are held by a ChooseOrganizeManager built
 * on mQihuaJni. onCreateView reads preselected and temporarily disabled user ids from the
 * arguments, attaches a ChooseOrganizeAdapter, then builds the tree on a worker thread behind a
 * loading dialog. The host's OnChooseListener supplies the node type, the no-login setting and the
 * disabled users used by the getters. It also has its chosen-count label refreshed once the build
 * ends.
 */
package com.ixvivik.qihua.components.choose.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseFragment;
import com.ixvivik.qihua.components.choose.OnChooseListener;
import com.ixvivik.qihua.components.choose.adapter.ChooseOrganizeAdapter;
import com.ixvivik.qihua.components.choose.manager.ChooseOrganizeManager;

import java.util.ArrayList;
import java.util.Set;

public class ChooseOrganizeFragment extends BaseFragment{
	private ListView treeListView;
	private ChooseOrganizeManager chooseManager;
	private ChooseOrganizeAdapter adapter;
	private OnChooseListener mListener;
	private ArrayList<String> alreadyChosenUsers;
	private ArrayList<String> tempDisableUserIds;

	public static ChooseOrganizeFragment newInstance(ArrayList<String> chosenUser,ArrayList<String> tempDisableUserIds) {
		ChooseOrganizeFragment fragment = new ChooseOrganizeFragment();
		Bundle args = new Bundle();
		args.putStringArrayList("chosen_users",chosenUser);
		args.putStringArrayList("temp_disable_users",tempDisableUserIds);

		fragment.setArguments(args);
		return fragment;
	}

	public ChooseOrganizeFragment() {
	}


	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof OnChooseListener) {
			mListener = (OnChooseListener) context;
		}
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		// init must run first so the adapter receives the manager; the tree itself is filled
		// afterwards by initNode.
		init();
		View view = inflater.inflate(R.layout.fragment_choose_organize,container,false);
		treeListView = (ListView)view.findViewById(R.id.choose_organize_listview);
		adapter = new ChooseOrganizeAdapter(getActivity(),chooseManager,mListener);
		treeListView.setAdapter(adapter);
		initNode();
		return view;
	}

	private void init(){
		chooseManager = new ChooseOrganizeManager(mQihuaJni);
		// The no-login setting is set before any node is built, so buildNode sees it.
		chooseManager.setShowNoLoginUser(mListener.isShowNoLoginUser());

		Bundle args = getArguments();
		if (args != null){
			alreadyChosenUsers = args.getStringArrayList("chosen_users");
			tempDisableUserIds = args.getStringArrayList("temp_disable_users");
		}
	}

	private void initNode(){
		showLoadingDialog();
		new Thread(new Runnable() {
			@Override
			public void run() {
				chooseManager.addAlreadyChosenUsers(alreadyChosenUsers, mListener.getAlreadyChosenNodeType());
				// Temporarily disabled users are added with node type 0 rather than the listener's
				// type; both lists must be in the manager before buildNode runs.
				chooseManager.addAlreadyChosenUsers(tempDisableUserIds,0);
				chooseManager.buildNode();
				// Dismisses the dialog shown before the thread started and refreshes the host's
				// count label once the tree is built.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						dismissDialog();
						mListener.setChosenUserCountLabel();
					}
				});
			}
		}).start();
	}


	public Set<String> getOrganizeChosenUsers() {
		return chooseManager.getChosenUserAccount(mListener.calculateDisableUser());
	}

	public String getChosenUserName(){
		return chooseManager.getChosenUserName();
	}

	/**
	 * Ids arrive as strings and are parsed for the manager; for "12" and "7" it gets 12 and 7, and
	 * a non-numeric id throws NumberFormatException.
	 */
	public void notifyOrganizeChosenChange(ArrayList<String> chosenUser,boolean ischecked){
		ArrayList<Integer> userIds = new ArrayList<>();
		for (String userId : chosenUser) {
			userIds.add(Integer.valueOf(userId));
		}
		chooseManager.notifyOrganizeChosenChange(userIds,ischecked);
		adapter.notifyDataSetChanged();
	}

	public Set<String> getChosenUser(){
		return chooseManager.getChosenUser();
	}

	public int getUserState(int userId,Set<String> chosenUser){
		return chooseManager.getUserState(userId,chosenUser);
	}

	public void checkedUser(int node,boolean ischecked){
		chooseManager.checkedUser(node,ischecked);
	}
}
