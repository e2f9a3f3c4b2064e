/*
 * Shows the user's contacts sorted by PinyinComparator, with a letter side bar that jumps the
 * list, and tracks which contacts are chosen. onCreateView runs init, which seeds a
 * ChooseContactManager with the preselected contacts from the arguments. It then runs initView,
 * which wires the side bar and adapter and starts initData. initData reads contacts from
 * ChooseDbManager on a worker thread and posts them back through mHandler, where the list,
 * manager, adapter and side bar letters are refreshed together.
 */
package com.ixvivik.qihua.components.choose.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.base.BaseFragment;
import com.ixvivik.qihua.components.choose.OnChooseListener;
import com.ixvivik.qihua.components.choose.adapter.ChooseContactAdapter;
import com.ixvivik.qihua.components.choose.manager.ChooseContactManager;
import com.ixvivik.qihua.components.choose.manager.ChooseDbManager;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.view.PinyinComparator;
import com.ixvivik.qihua.view.SideBar;
import com.ixvivik.qihua.view.SortModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ChooseContactFragment extends BaseFragment {
	/**
	 * Cleared and refilled rather than reassigned, so the list object handed to the adapter in
	 * initView stays the one holding the data.
	 */
	private List<SortModel> dataList = new ArrayList<>();
	private SideBar sideBar;
	public ChooseContactAdapter adapter;
	private TextView dialog;
	private ListView sortListView;
	private OnChooseListener mListener;
	private ArrayList<String> alreadyChosenContact;
	private ChooseContactManager chooseContactManager;
	private ChooseDbManager chooseDb;
	private PinyinComparator pinyinComparator;
	
	public static ChooseContactFragment newInstance(ArrayList<String> chosenContact) {
		ChooseContactFragment fragment = new ChooseContactFragment();
		Bundle args = new Bundle();
		args.putStringArrayList("chosen_contact", chosenContact);
		fragment.setArguments(args);
		return fragment;
	}

	public ChooseContactFragment() {
	}


	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// mListener stays null when the host does not implement OnChooseListener, yet init and the
		// getters call it unchecked, so the host must implement it.
		if (context instanceof OnChooseListener) {
			mListener = (OnChooseListener) context;
		}
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedVi) {
    	// init must run before initView because the adapter built there takes chooseContactManager
    	// and mListener.
    	init();
    	View view =inflater.inflate(R.layout.fragment_choose_contact, null, false);
    	initView(view);
    	return view;
	}

	private void init(){
		Bundle args = getArguments();
		if (args != null){
			alreadyChosenContact = args.getStringArrayList("chosen_contact");
		}
		chooseDb = new ChooseDbManager(mQihuaJni);
		chooseContactManager = new ChooseContactManager();
		chooseContactManager.addAlreadyChosenContact(alreadyChosenContact,mListener.getAlreadyChosenNodeType());
	}

	private void initView(View view) {
		pinyinComparator = new PinyinComparator();
		
		sideBar = (SideBar) view.findViewById(R.id.sidrbar);
		dialog = (TextView) view.findViewById(R.id.dialog);
		sideBar.setTextView(dialog);

		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
					@Override
					public void onTouchingLetterChanged(String s) {
						// Only the first character of the touched letter is used; -1 means no
						// section matches, so the list stays where it is.
						int position = adapter.getPositionForSection(s.charAt(0));
						if (position != -1) {
							sortListView.setSelection(position);
						}
					}
				});

		sortListView = (ListView) view.findViewById(R.id.country_lvcountry);
		adapter = new ChooseContactAdapter(getActivity(), dataList,mListener,chooseContactManager);
		sortListView.setAdapter(adapter);
		initData();
	}

	private void initData() {
		new Thread() {
			public void run() {
				List<SortModel> tempList = chooseDb.getContactSortModel();
				// Sorting and every update to dataList, the manager and the adapter happen in the
				// posted runnable, after the database read finishes.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// A null result leaves the previous list, manager data and side bar
						// untouched.
						if (tempList != null) {
							dataList.clear();
							dataList.addAll(tempList);
							Collections.sort(dataList, pinyinComparator);
							chooseContactManager.setAllData(dataList);
							adapter.notifyDataSetChanged();
							setSidebarText();
						}
					}
				});
			};
		}.start();
	}
	
	/**
	 * Collects the first character of each sortLetters in sorted order, keeping first occurrences
	 * only; for A, A, B, D it yields A, B, D. An empty sortLetters would make charAt(0) throw.
	 */
	private void setSidebarText(){
		ArrayList<String> sidebarStr = new ArrayList<>();
		for (int i = 0; i < dataList.size(); i++) {
			String sortLetter = "" + dataList.get(i).sortLetters.charAt(0);
			if (!sidebarStr.contains(sortLetter)) {
				sidebarStr.add(sortLetter);
			}
		}
		sideBar.setB(sidebarStr);
	}

	public HashMap<String, UserInfor> getChosenContacts(){
		return chooseContactManager.getSelectedContacts(mListener.calculateDisableUser());
	}

	public String getChosenUserName(){
		return chooseContactManager.getChosenUserName(mListener.calculateDisableUser());
	}

	/**
	 * Updates selection state in the manager first, then redraws the list from it.
	 */
	public void notifyContactChosenChange(ArrayList<String> node,boolean isChange){
		chooseContactManager.notifyContactChosenChange(node,isChange);
		adapter.notifyDataSetChanged();
	}

}
