/*
 * Shows the user's teams in a list, tracking chosen users and external contacts through a
 * ChooseTeamManager. onCreateView inflates the layout and reads preselected users, preselected
 * contacts and temporarily disabled ids from the arguments. It then builds the team nodes on a
 * worker thread. The adapter is attached only when that build posts back through mHandler.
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
import com.ixvivik.qihua.components.choose.adapter.ChooseTeamAdapter;
import com.ixvivik.qihua.components.choose.manager.ChooseTeamManager;

import java.util.ArrayList;

public class ChooseTeamFragment extends BaseFragment{
	private ListView listView;
	private OnChooseListener mListener;
	private ChooseTeamManager chooseTeamManager;
	private ChooseTeamAdapter adapter;   
	private ArrayList<String> alreadyChosenUser;       //组已有用户
	private ArrayList<String> alreadyChosenContact;  //外部联系人已有用户
	/**
	 * Ids passed in as temporarily disabled; initNode registers them with node type 0.
	 */
	private ArrayList<String> tempDisableUserIds;

	public static ChooseTeamFragment newInstance(ArrayList<String> chosenUser,ArrayList<String> chosenContact,ArrayList<String> tempDisableUserIds) {
		ChooseTeamFragment fragment = new ChooseTeamFragment();
		Bundle args = new Bundle();
		args.putStringArrayList("chosen_users",chosenUser);
		args.putStringArrayList("chosen_contact",chosenContact);
		args.putStringArrayList("temp_disable_users",tempDisableUserIds);

		fragment.setArguments(args);
		return fragment;
	}

	public ChooseTeamFragment() {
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
		View view = inflater.inflate(R.layout.fragment_choose_team,null,false);
		listView = (ListView)view.findViewById(R.id.listview_group_list);
		// init runs after listView is found but before initNode, which needs the manager init
		// creates and the list to attach the adapter to.
		init();
		initNode();
		return view;
	}

	private void init(){
		Bundle args = getArguments();
		if (args != null){
			alreadyChosenUser = args.getStringArrayList("chosen_users");
			alreadyChosenContact = args.getStringArrayList("chosen_contact");
			tempDisableUserIds = args.getStringArrayList("temp_disable_users");
		}

		chooseTeamManager = new ChooseTeamManager();
	}

	private void initNode(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Users and contacts are both registered with the listener's node type, then
				// disabled ids with 0; all three must be in the manager before buildTeamNode reads
				// them.
				chooseTeamManager.addAlreadyChosenUsers(alreadyChosenUser,mListener.getAlreadyChosenNodeType());
				chooseTeamManager.addAlreadyChosenUsers(alreadyChosenContact,mListener.getAlreadyChosenNodeType());
				chooseTeamManager.addAlreadyChosenUsers(tempDisableUserIds,0);
				// Whether users without a login appear is read from the host at build time.
				chooseTeamManager.buildTeamNode(mListener.isShowNoLoginUser());
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// The adapter exists only after the background build. Until then it is
						// null, and notifyTeamChosenChange skips the redraw.
						adapter = new ChooseTeamAdapter(getActivity(), chooseTeamManager, mListener);
						listView.setAdapter(adapter);
					}
				});
			}
		}).start();
	}

	public ArrayList<String> getTeamChosenNodes() {
		// Passes the host's current disabled users to the manager on each call.
		return chooseTeamManager.getChosenUser(mListener.calculateDisableUser());
	}

	public String getChosenUserName(){
		return chooseTeamManager.getChosenUserName(mListener.calculateDisableUser());
	}

	public String[] getChosenContact(){
		return chooseTeamManager.getChosenContact();
	}
	/**
	 * chosenType is forwarded unchanged to the manager.
	 */
	public void notifyTeamChosenChange(ArrayList<String> chosenUser,boolean isChecked,int chosenType){
		chooseTeamManager.notifyTeamChosenChange(chosenUser,isChecked,chosenType);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

}
